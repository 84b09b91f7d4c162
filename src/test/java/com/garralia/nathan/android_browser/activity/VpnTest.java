package com.garralia.nathan.android_browser.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.nathan.android_browser.BackendStub;
import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.utils.PrefUtils;
import com.garralia.nathan.android_browser.utils.VpnNodeManager;
import com.suke.widget.SwitchButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import okhttp.CommonOkHttpClient;
import okhttp3.FormBody;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BackendStub.start();
        BackendStub.reset();
        // Chinese chosen, so the screens and the application context agree
        PrefUtils.putInt("currentLanguage", 0, mContext);
    }

    @Test
    public void vpnActivityListsNodesAndHandsBackTheSwitchedOffManager() throws Exception {
        signIn();
        VpnNodeManager manager = new VpnNodeManager();
        manager.setId(1);
        manager.setVPNConnect(true);
        VpnActivity activity = Robolectric.buildActivity(VpnActivity.class,
                new Intent().putExtra("vpnNodeManager", manager)).setup().get();
        ListView list = activity.findViewById(R.id.listview_vpn_activity);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("香港 1", area(list, 0));
        assertEquals("洛杉矶", area(list, 3));
        SwitchButton switchButton = activity.findViewById(R.id.switch_button_vpn_activity);
        TextView status = activity.findViewById(R.id.tv_status_vpn_activity);
        assertTrue(switchButton.isChecked());
        assertEquals("已连接", status.getText().toString());

        // node 2 is unavailable: picking it turns the switch off, switching on shows the dialog
        shadowOf(list).performItemClick(1);
        assertFalse(switchButton.isChecked());
        switchButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("该节点不可用", ((TextView) dialog.findViewById(R.id.tv_message_dialog_no_vpn_node)).getText().toString());
        dialog.findViewById(R.id.ll_sure_dialog_no_vpn_node).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(switchButton.isChecked());
        assertEquals("未连接", status.getText().toString());

        activity.findViewById(R.id.tv_back_vpn_activity).performClick();
        assertTrue(activity.isFinishing());
        VpnNodeManager back = (VpnNodeManager) shadowOf(activity).getResultIntent().getSerializableExtra("vpnNodeManager");
        assertFalse(back.isVPNConnect());
        assertEquals(2, back.getId());
        assertEquals("10.0.1.2", back.getHost());
    }

    private static String area(ListView list, int row) {
        View item = list.getAdapter().getView(row, null, list);
        return ((TextView) item.findViewById(R.id.tv_area_item_vpn_node)).getText().toString();
    }

    /** Registers and logs in a fresh user at the stand-in and stores the session as a login does. */
    private void signIn() throws Exception {
        String email = "vpn" + System.nanoTime() + "@test.cn";
        post("register", new FormBody.Builder().add("username", email).add("password", "secret1").build());
        JSONObject data = new JSONObject(post("login",
                new FormBody.Builder().add("username", email).add("password", "secret1").build())).getJSONObject("data");
        PrefUtils.putString("token", data.getString("token"), mContext);
        PrefUtils.putString("id", data.getString("id"), mContext);
        PrefUtils.putBoolean("isLogin", true, mContext);
        PrefUtils.putBoolean("select_permission", data.getBoolean("select_permission"), mContext);
    }

    private static String post(String path, FormBody form) throws Exception {
        Request request = new Request.Builder().url("http://api.app-backend.example/app/v1.0/" + path).post(form).build();
        return CommonOkHttpClient.getOkHttpClient().newCall(request).execute().body().string();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
