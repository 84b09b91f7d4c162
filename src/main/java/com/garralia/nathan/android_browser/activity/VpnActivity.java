/*
 * Lists the VPN nodes fetched from a server, lets the user pick one and flip a connect switch, and
 * hands the choice back to the caller. A serialized VpnNodeManager arrives in the intent extras
 * under "vpnNodeManager". onCreate builds the views, reads that manager and starts the HTTP
 * request. The response comes back through mHandler and setVpnList turns it into vpnList. The
 * adapter, the item clicks, the switch and the dialog all read or change each bean's selected flag
 * in that one list. Back, whether from the button or the system, goes through back(), which writes
 * the switch state and the selected node into the manager and returns it as the result.
 */
package com.garralia.nathan.android_browser.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.base.BaseActivity;
import com.garralia.nathan.android_browser.javaBean.VpnBean;
import com.garralia.nathan.android_browser.utils.DayOrNightUtils;
import com.garralia.nathan.android_browser.utils.HttpUtil;
import com.garralia.nathan.android_browser.utils.PrefUtils;
import com.garralia.nathan.android_browser.utils.StatusBarUtils;
import com.garralia.nathan.android_browser.utils.VpnNodeManager;
import com.suke.widget.SwitchButton;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

public class VpnActivity extends BaseActivity implements View.OnClickListener {
    private SwitchButton switchButton;
    private TextView tvBack;
    private TextView tvStatus;
    private ListView listView;
    private LinearLayout llAlert;
    private MyAdapter myAdapter;
    private VpnNodeManager vpnManager;
    private Dialog noNodeDialog;
    private TextView tvMessage;
    private LinearLayout llNoNode;



    /**
     * Serves both as the "what" of the handler's only message and as the result code that back()
     * passes to setResult.
     */
    private static final int RESULT_VPN_NODE_LIST = 0x00001;
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper. The
     * network callback posts the response here so that parsing and all view changes happen off the
     * OkHttp thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case  RESULT_VPN_NODE_LIST:
                    String responseString = (String) msg.obj;
                    System.out.println("requestvpnlistresponseString-->" + responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // Only a code of 200 replaces the list. Any other code leaves the current
                        // list and views as they are, and a malformed body is only printed.
                        int code = (int) jsonObject.get("code");
                        System.out.println("code-->" + code);
                        if (code == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            setVpnList(jsonArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * True while leaving the screen should restore the day/night state in onPause. back() clears
     * it right after finish() so that pause skips the restore, and onRestart sets it again.
     */
    private boolean homeflag = true;

    /**
     * Shared by the adapter, the listeners and back(). At most one bean is meant to carry the
     * selected flag.
     */
    private ArrayList<VpnBean> vpnList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        setContentView(R.layout.activity_vpn);
        switchButton = (SwitchButton) findViewById(R.id.switch_button_vpn_activity);
        tvBack = (TextView) findViewById(R.id.tv_back_vpn_activity);
        tvStatus = (TextView) findViewById(R.id.tv_status_vpn_activity);
        listView = (ListView) findViewById(R.id.listview_vpn_activity);
        llAlert = (LinearLayout) findViewById(R.id.ll_alert_vpn_activity);
        // The dialog and its view are built once and reused for both messages. tvMessage is set
        // before each show().
        noNodeDialog = new Dialog(this);
        View noNodeDialogView = View.inflate(getApplicationContext(), R.layout.dialog_no_vpn_node, null);
        tvMessage = noNodeDialogView.findViewById(R.id.tv_message_dialog_no_vpn_node);
        llNoNode = noNodeDialogView.findViewById(R.id.ll_sure_dialog_no_vpn_node);
        noNodeDialog.setContentView(noNodeDialogView);
    }

    private void initData() {
        Intent intent = getIntent();
        // The caller must put the manager in the extras; the saved connection state and node id
        // are read from it.
        vpnManager = (VpnNodeManager) intent.getExtras().getSerializable("vpnNodeManager");
        // Set before initListener registers the switch listener, so restoring the saved state does
        // not run the connect checks or pop the dialog.
        switchButton.setChecked(vpnManager.isVPNConnect());
        if (vpnManager.isVPNConnect()) {
            tvStatus.setText(R.string.already_connected);
        } else {
            tvStatus.setText(R.string.not_connected);
        }
        DayOrNightUtils.choiceMode(this);
        StatusBarUtils.setWindowStatusBarColor(this);
        getVpnListNode();
    }

    private void initListener() {
        llNoNode.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        // However the dialog closes, the switch is turned off. That fires the switch listener with
        // false, which sets the status to not connected.
        noNodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switchButton.setChecked(false);

            }
        });

        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Checking looks at the first selected bean. With status 1 it shows the
                // unavailable dialog, whose dismissal unchecks the switch again. With any other
                // status it shows connected. If the list is empty, the no-node dialog does the
                // same. If beans exist but none is selected, nothing changes.
                if (isChecked) {
                    if (vpnList.size() != 0) {
                        for (VpnBean vpnBean : vpnList) {
                            if (vpnBean.isSelected()) {
                                if (vpnBean.getStatus() == 1) {
                                    tvMessage.setText(R.string.node_unavailable);
                                    noNodeDialog.show();
                                } else {
                                    tvStatus.setText(getString(R.string.already_connected));
                                }
                                return;
                            }
                        }
                    } else {
                        tvMessage.setText(R.string.no_node);
                        noNodeDialog.show();
                    }
                } else {
                    tvStatus.setText(getString(R.string.not_connected));
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            private VpnBean vpnBean;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the tapped position as selected. For example, tapping row 2 of 4
                // clears rows 0, 1 and 3.
                for (int i = 0; i < vpnList.size(); i++) {
                    vpnBean = vpnList.get(i);
                    if (position == i) {
                        vpnBean.setSelected(true);
                    } else {
                        vpnBean.setSelected(false);
                    }
                }
                // Picking a node drops any connected state, so the user must switch on again for
                // the new node.
                switchButton.setChecked(false);
                myAdapter.notifyDataSetChanged();

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_vpn_activity:
                back();
                break;
            case R.id.ll_sure_dialog_no_vpn_node:
                noNodeDialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void getVpnListNode() {
        // Missing preferences are sent as empty strings. A failed request does nothing, so the
        // list stays empty and the alert area is not shown.
        String vpnUserName = PrefUtils.getString("vpnUserName", "", this);
        String vpnUserPassword = PrefUtils.getString("vpnUserPassword", "", this);
        String token = PrefUtils.getString("token", "", this);
        String id = PrefUtils.getString("id", "", this);
        String language = PrefUtils.getString("language", "", this);
        HttpUtil.sendOkHttpRequestGetVpnListNode(token, id, language, vpnUserName, vpnUserPassword, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseString = HttpUtil.response2String(response);
                // The body is read on the callback thread and handed to the handler as the message
                // object.
                mHandler.sendMessage(mHandler.obtainMessage(RESULT_VPN_NODE_LIST, responseString));
            }
        });
    }

    private void setVpnList(JSONArray jsonArray) {
        vpnList.clear();
        if (jsonArray.length() != 0) {
            JSONObject jsonObject = null;
            for (int index = 0; index < jsonArray.length(); index++) {
                try {
                    jsonObject = jsonArray.getJSONObject(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                VpnBean vpnBean = new VpnBean(jsonObject);
                // By default the first node is preselected; the loop below may move the selection
                // to the previously chosen node.
                if (index == 0) {
                    vpnBean.setSelected(true);
                }
                vpnList.add(vpnBean);
            }
        }

        // Moves the selection to the node whose id matches the manager's saved id and clears index
        // 0 so only one stays selected. For example, with ids [5, 7, 9] and a saved id of 7, index
        // 1 becomes selected and index 0 is cleared. If that node has status 1 while the manager
        // says connected, the unavailable dialog is shown and its dismissal turns the switch off.
        for (int i = 0; i < vpnList.size(); i++) {
            VpnBean vpnBean = vpnList.get(i);
            if (vpnBean.getId() == vpnManager.getId()) {
                vpnBean.setSelected(true);
                if (vpnBean.getStatus() == 1) {
                    if (vpnManager.isVPNConnect()) {
                        tvMessage.setText(getString(R.string.node_unavailable));
                        noNodeDialog.show();
                    }
                }

                if (i != 0) {
                    vpnList.get(0).setSelected(false);
                }

                break;
            }
        }


        // The alert area is shown only when there is at least one node.
        if (vpnList.size() == 0) {
            llAlert.setVisibility(View.GONE);
        } else {
            llAlert.setVisibility(View.VISIBLE);
        }

        // A fresh adapter is set on each response and the list height is then recomputed from its
        // rows.
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        setListViewHeight();

    }

    /**
     * Sizes the ListView to the sum of all its rows' measured heights so every row is shown at
     * once. Each row is inflated and measured with unspecified specs (0, 0). It returns early when
     * there is no adapter yet or it has no rows.
     */
    private void setListViewHeight() {
        if (myAdapter == null) {
            return;
        }
        int count = myAdapter.getCount();
        if (count == 0) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View listViewItem = myAdapter.getView(i, null, listView);
            listViewItem.measure(0, 0);//表示自己测量每一个item
            totalHeight += listViewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();   //得到这个ListView布局
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    private void back() {
        // Stores the switch state and the first selected node's ip, port and id in the manager.
        // With no selected node, the manager keeps its previous host, port and id.
        boolean isConnect = switchButton.isChecked();
        vpnManager.setVPNConnect(isConnect);
        for (VpnBean vpnBean : vpnList) {
            if (vpnBean.isSelected()) {
                vpnManager.setHost(vpnBean.getIp());
                vpnManager.setPort(vpnBean.getPort());
                vpnManager.setId(vpnBean.getId());
                break;
            }
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("vpnNodeManager", vpnManager);
        intent.putExtras(bundle);
        setResult(RESULT_VPN_NODE_LIST, intent);
        finish();
        // Cleared after finish() but before onPause runs, so closing this way skips the day/night
        // restore.
        homeflag = false;
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }


    @Override
    protected void onPause() {
        if (homeflag) {
            DayOrNightUtils.recover(this);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        DayOrNightUtils.choiceMode(this);
        homeflag = true;
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    public  class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return vpnList.size();
        }

        /**
         * getItem and getItemId are placeholders; the item click listener works only from the
         * position.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored, which
            // setListViewHeight relies on when it passes null.
            View convertView = View.inflate(getApplicationContext(), R.layout.item_vpn_node, null);
            ImageView ivSelected = convertView.findViewById(R.id.iv_selected_item_vpn_node);
            TextView tvArea = convertView.findViewById(R.id.tv_area_item_vpn_node);
            ImageView ivStatus = convertView.findViewById(R.id.iv_status_item_vpn_node);
            ImageView ivLine = convertView.findViewById(R.id.iv_line_item_vpn_node);
            VpnBean vpnBean = vpnList.get(i);
            String area = vpnBean.getArea();
            int status = vpnBean.getStatus();
            if (vpnBean.isSelected()) {
                ivSelected.setVisibility(View.VISIBLE);
            } else {
                ivSelected.setVisibility(View.GONE);
            }
            // Status 0 gets the normal circle and any other status gets the other circle.
            if (status == 0) {
                ivStatus.setBackgroundResource(R.drawable.nor_circle);
            } else {
                ivStatus.setBackgroundResource(R.drawable.dis_circle);
            }
            tvArea.setText(area);
            // The separator line is hidden on the last row only.
            if (i == vpnList.size() - 1) {
                ivLine.setVisibility(View.GONE);
            } else {
                ivLine.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

}
