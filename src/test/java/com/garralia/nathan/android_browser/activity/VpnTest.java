/*
 * Drives the browser menu's network speed slot, VpnActivity and the line-choice popup against
 * BackendStub, which records each request by endpoint so tests can check which node was asked for.
 * The system properties backend.vpn_limit and backend.line_choice change what BackendStub answers,
 * and tearDown clears them so they do not carry into other tests. openMenu builds one visible
 * BrowserActivity and returns the menu popup; slot and tap read and press child 8 of its grid.
 * signIn registers and logs in through the shared OkHttp client and writes the prefs a real login
 * would, which switches the app to its logged-in endpoints.
 */
package com.garralia.nathan.android_browser.activity;

import static android.os.Looper.getMainLooper;
import static com.garralia.nathan.android_browser.activity.AccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralia.nathan.android_browser.BackendStub;
import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.javaBean.VpnInfoBean;
import com.garralia.nathan.android_browser.utils.PrefUtils;
import com.garralia.nathan.android_browser.utils.VpnNodeManager;
import com.garralia.nathan.android_browser.widget.PickerView;
import com.garralia.nathan.android_browser.widget.WaitingDialog;
import com.suke.widget.SwitchButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import okhttp.CommonOkHttpClient;
import okhttp3.FormBody;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {

    /**
     * The application context, which PrefUtils reads and writes for both the test and the screens.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Built by the first openMenu and reused for the rest of the test.
     */
    private BrowserActivity mActivity;

    @Before
    public void setUp() {
        BackendStub.start();
        // Every test reads received(...) lists from index 0, so they rely on this reset before
        // each test.
        BackendStub.reset();
        // Chinese chosen, so the screens and the application context agree
        PrefUtils.putInt("currentLanguage", 0, mContext);
    }

    @After
    public void tearDown() {
        System.clearProperty("backend.vpn_limit");
        System.clearProperty("backend.line_choice");
    }

    @Test
    public void loggedOutNetworkSpeedConnectsTheFirstFreeNode() throws Exception {
        // Opened while logged out, so the connection goes to the no_login_ endpoints.
        PopupWindow menu = openMenu();
        tap(menu, "网络加速");
        Dialog waiting = ShadowDialog.getLatestDialog();
        // A WaitingDialog is shown while the connection is requested, and it must be gone once the
        // label changes.
        assertTrue(waiting instanceof WaitingDialog && waiting.isShowing());
        waitFor(() -> "关闭加速".equals(slot(menu)));
        assertFalse(waiting.isShowing());
        assertEquals("加速已开启", ShadowToast.getTextOfLatestToast());
        // With no node chosen, node 1 is sent as the first free node.
        assertEquals("1", BackendStub.received("no_login_connection_vpn_node").get(0).get("node_id"));

        // night mode and back: the slot stays connected
        for (int icon : new int[]{R.drawable.nm_vpn_join, R.drawable.vpn_join}) {
            // Child 1 is the night mode toggle; pressing it twice tries night mode, then day mode.
            grid(menu).getChildAt(1).findViewById(R.id.iv_icon_item_pop_bottom_memu).performClick();
            assertEquals("关闭加速", slot(menu));
            // The connected icon follows the mode, nm_vpn_join in night mode and vpn_join in day
            // mode, while the label stays connected.
            assertEquals(icon, shadowOf(grid(menu).getChildAt(8).findViewById(R.id.iv_icon_item_pop_bottom_memu).getBackground()).getCreatedFromResId());
        }

        // node 3 chosen in VpnActivity, with one connection allowed: the old one is cancelled first
        ShadowToast.reset();
        tap(menu, "关闭加速");
        // Parcelled as the system would deliver it, so VpnActivity works on its own copy of the
        // manager.
        Intent intent = delivered(shadowOf(mActivity).getNextStartedActivity());
        VpnActivity screen = Robolectric.buildActivity(VpnActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listview_vpn_activity);
        waitFor(() -> list.getAdapter() != null);
        // Set after the list has loaded, so only the new connection sees the limit of one.
        System.setProperty("backend.vpn_limit", "1");
        // Row index 2 is node 3, the id the second connection must carry.
        shadowOf(list).performItemClick(2);
        screen.findViewById(R.id.switch_button_vpn_activity).performClick();
        screen.onBackPressed();
        // Feeds VpnActivity's result back to the browser as the system would on return.
        shadowOf(mActivity).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> "加速已开启".equals(ShadowToast.getTextOfLatestToast()));
        // The old connection is cancelled once, before node 3 is connected.
        assertEquals(1, BackendStub.received("no_login_cancel_connection").size());
        assertEquals("3", BackendStub.received("no_login_connection_vpn_node").get(1).get("node_id"));
        assertEquals("关闭加速", slot(openMenu()));
    }

    @Test
    public void limitReachedIsTold() throws Exception {
        // A limit of 0 makes the first connection request fail.
        System.setProperty("backend.vpn_limit", "0");
        PopupWindow menu = openMenu();
        tap(menu, "网络加速");
        waitFor(() -> "连接数已达上限".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("网络加速", slot(menu));
        // No node connection request is recorded.
        assertTrue(BackendStub.received("no_login_connection_vpn_node").isEmpty());
    }

    @Test
    public void lineChoiceListsNodesByCountryDecryptedAndConnectsTheChosen() throws Exception {
        System.setProperty("backend.line_choice", "true");
        // A logged-in user with line choice gets the picker popup instead of the first free node.
        signIn();
        tap(openMenu(), "网络加速");
        PopupWindow popup = shadowOf(mActivity.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        PickerView picker = content.findViewById(R.id.pickview_pop_vpn_menu);
        waitFor(() -> picker.getVisibility() == View.VISIBLE);
        assertEquals("请选择节点", ((TextView) content.findViewById(R.id.tv_title_pop_vpn_menu)).getText().toString());
        VpnInfoBean.DataBean first = picker.getSelected();
        // The first selection is the first node of the first country, with its area and IP shown
        // decrypted.
        assertEquals("HK", first.getCountry());
        assertEquals("香港 1", first.getArea());
        assertEquals("10.0.1.1", first.getIp());

        // the user turns the country wheel one row on, to JP, whose one node is Tokyo
        View countries = picker.findViewById(R.id.loopView_parent_pickerview);
        // The drag distance is two lengths of 16sp converted to pixels, and the wheel should move
        // one country on for it.
        float row = 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, mContext.getResources().getDisplayMetrics());
        // Down, a move up by row and up, one second apart, sent to the country wheel as a finger
        // would.
        countries.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        countries.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, 200 - row, 0));
        countries.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 200 - row, 0));
        // Lets the wheel settle on its new row before the selection is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("东京", picker.getSelected().getArea());

        content.findViewById(R.id.btn_ok_pop_vpn_menu).performClick();
        assertFalse(popup.isShowing());
        waitFor(() -> "加速已开启".equals(ShadowToast.getTextOfLatestToast()));
        // Logged in, the request goes to connection_vpn_node, not the no_login_ endpoint, and
        // carries node 3, the Tokyo node.
        assertEquals("3", BackendStub.received("connection_vpn_node").get(0).get("node_id"));
        assertEquals("关闭加速", slot(openMenu()));
    }

    @Test
    public void lineChoiceWithAnExpiredLoginTellsItAndLogsOut() throws Exception {
        System.setProperty("backend.line_choice", "true");
        signIn();
        // Replaces the valid token after login, so the node list request is answered as a login
        // from elsewhere.
        PrefUtils.putString("token", "expired", mContext);
        tap(openMenu(), "网络加速");
        PopupWindow popup = shadowOf(mActivity.getApplication()).getLatestPopupWindow();
        waitFor(() -> !popup.isShowing());
        assertEquals("此用户在异地登录，请重新登录", ShadowToast.getTextOfLatestToast());
        // The default true means a missing key would also fail the check; only an explicit false
        // passes.
        assertFalse(PrefUtils.getBoolean("isLogin", true, mContext));
    }

    @Test
    public void lineChoiceWithAnErrorPageForTheNodeListTellsIt() throws Exception {
        System.setProperty("backend.line_choice", "true");
        signIn();
        PopupWindow menu = openMenu();
        // a gateway on the way answers the node list with its own error page
        BackendStub.answeringWith(502, path -> "<html><body>502 Bad Gateway</body></html>", () -> {
            tap(menu, "网络加速");
            waitFor(() -> "获取节点失败".equals(ShadowToast.getTextOfLatestToast()));
        });
        View content = shadowOf(mActivity.getApplication()).getLatestPopupWindow().getContentView();
        // After the failure the popup stays up with no nodes in its title.
        assertEquals("暂无节点可用", ((TextView) content.findViewById(R.id.tv_title_pop_vpn_menu)).getText().toString());
    }

    /** Logged in without line choice: the first free node; switched off in VpnActivity, the connection is cancelled. */
    @Test
    public void switchedOffInVpnActivityTheConnectionIsCancelled() throws Exception {
        String token = signIn();
        PopupWindow menu = openMenu();
        tap(menu, "网络加速");
        waitFor(() -> "关闭加速".equals(slot(menu)));
        assertEquals("1", BackendStub.received("connection_vpn_node").get(0).get("node_id"));

        tap(menu, "关闭加速");
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        // Read from the intent directly, without parcelling, to check that the manager handed over
        // is marked connected.
        VpnNodeManager handed = (VpnNodeManager) intent.getSerializableExtra("vpnNodeManager");
        assertTrue(handed.isVPNConnect());
        VpnActivity screen = Robolectric.buildActivity(VpnActivity.class, intent).setup().get();
        screen.findViewById(R.id.switch_button_vpn_activity).performClick();
        screen.onBackPressed();
        shadowOf(mActivity).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> "加速已关闭".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> cancel = BackendStub.received("cancel_connection").get(0);
        // The cancel request carries the token from signIn, so it is sent as the logged-in user.
        assertEquals(token, cancel.get("token"));
        assertEquals("网络加速", slot(openMenu()));
    }

    @Test
    public void vpnActivityListsNodesAndHandsBackTheSwitchedOffManager() throws Exception {
        // logged out, as after network speed connected a new user
        VpnNodeManager manager = new VpnNodeManager();
        manager.setId(1);
        manager.setVPNConnect(true);
        VpnActivity activity = Robolectric.buildActivity(VpnActivity.class,
                new Intent().putExtra("vpnNodeManager", manager)).setup().get();
        ListView list = activity.findViewById(R.id.listview_vpn_activity);
        waitFor(() -> list.getAdapter() != null);
        // All four nodes are listed; area(...) can read row 3 even if it is off-screen.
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
        // Switching on with an unavailable node selected shows the dialog instead of connecting.
        switchButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("该节点不可用", ((TextView) dialog.findViewById(R.id.tv_message_dialog_no_vpn_node)).getText().toString());
        dialog.findViewById(R.id.ll_sure_dialog_no_vpn_node).performClick();
        // Lets the dialog's close and the switch update finish before the state is read.
        shadowOf(getMainLooper()).idle();
        assertFalse(switchButton.isChecked());
        assertEquals("未连接", status.getText().toString());

        activity.findViewById(R.id.tv_back_vpn_activity).performClick();
        assertTrue(activity.isFinishing());
        // The result carries the manager with the last picked node, 2, and connected false.
        VpnNodeManager back = (VpnNodeManager) shadowOf(activity).getResultIntent().getSerializableExtra("vpnNodeManager");
        assertFalse(back.isVPNConnect());
        assertEquals(2, back.getId());
    }

    /** Starts the browser if needed, taps the bar's menu button and returns the menu's popup. */
    private PopupWindow openMenu() {
        if (mActivity == null) {
            // visible() attaches the window so the RecyclerView lays out and has children that
            // getChildAt can return.
            mActivity = Robolectric.buildActivity(BrowserActivity.class).setup().visible().get();
        }
        mActivity.findViewById(R.id.btn_menu_browser_activity).performClick();
        // Lets the menu popup show before it is fetched as the latest popup.
        shadowOf(getMainLooper()).idle();
        return shadowOf(mActivity.getApplication()).getLatestPopupWindow();
    }

    private static RecyclerView grid(PopupWindow menu) {
        // Idles first so grid updates after a tap are applied before children are read.
        shadowOf(getMainLooper()).idle();
        return menu.getContentView().findViewById(R.id.recyclerview_browser_pop_bottom_memu);
    }

    /** The label of the menu's network speed slot. */
    private static String slot(PopupWindow menu) {
        // Child 8 of the grid is the network speed slot; its label tells connected from not
        // connected.
        return ((TextView) grid(menu).getChildAt(8).findViewById(R.id.tv_text_item_pop_bottom_memu)).getText().toString();
    }

    private static void tap(PopupWindow menu, String label) {
        // Checks the label first, so the tap is known to start from the expected state.
        assertEquals(label, slot(menu));
        grid(menu).getChildAt(8).findViewById(R.id.iv_icon_item_pop_bottom_memu).performClick();
    }

    private static String area(ListView list, int row) {
        // Asks the adapter for a fresh view with no convert view, so rows off-screen can be read
        // too.
        View item = list.getAdapter().getView(row, null, list);
        return ((TextView) item.findViewById(R.id.tv_area_item_vpn_node)).getText().toString();
    }

    /** Registers and logs in a fresh user at the stand-in and stores the session as a login does; returns the token. */
    private String signIn() throws Exception {
        // nanoTime keeps each email unique, so registering never collides with a user from another
        // test.
        String email = "vpn" + System.nanoTime() + "@test.cn";
        post("register", new FormBody.Builder().add("username", email).add("password", "secret1").build());
        JSONObject data = new JSONObject(post("login",
                new FormBody.Builder().add("username", email).add("password", "secret1").build())).getJSONObject("data");
        PrefUtils.putString("token", data.getString("token"), mContext);
        PrefUtils.putString("id", data.getString("id"), mContext);
        PrefUtils.putBoolean("isLogin", true, mContext);
        // select_permission is copied from the login answer; with backend.line_choice set, it is
        // what leads to the node picker.
        PrefUtils.putBoolean("select_permission", data.getBoolean("select_permission"), mContext);
        return data.getString("token");
    }

    private static String post(String path, FormBody form) throws Exception {
        Request request = new Request.Builder().url("http://api.app-backend.example/app/v1.0/" + path).post(form).build();
        // A synchronous call on the shared client; the body is read as a string for JSONObject.
        return CommonOkHttpClient.getOkHttpClient().newCall(request).execute().body().string();
    }

    /** The intent as the system hands it over, parcelled: the screens share no objects. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start, since writing leaves the position at the end and reading would
        // find nothing.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }
}
