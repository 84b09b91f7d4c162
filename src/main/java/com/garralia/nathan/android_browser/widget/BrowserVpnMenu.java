/*
 * Shows a full-screen popup in which the user picks an available VPN node, grouped by country.
 * show() opens the popup at once and starts a node-list request with the credentials, token, id
 * and language stored in preferences. The OkHttp callback posts either the reply or a failure to
 * mHandler, which hands the reply to setVpnList. setVpnList decrypts each node's area, source and
 * ip, keeps the nodes with status 0 in vpnList, shows a toast for codes 419, 404 and 403, and
 * fills the PickerView with countries and their nodes. vpnList is the shared state: a new request,
 * a touch on the popup root, cancel, or an OK that delivers a pick each empty it.
 */
package com.garralia.nathan.android_browser.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.javaBean.VpnInfoBean;
import com.garralia.nathan.android_browser.utils.DecodeUtils;
import com.garralia.nathan.android_browser.utils.HttpUtil;
import com.garralia.nathan.android_browser.utils.PrefUtils;
import com.garralia.nathan.android_browser.utils.UserInfoManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class BrowserVpnMenu implements View.OnClickListener, View.OnTouchListener {
    private PopupWindow popupWindow;
    private View mMenuView;
    private Button btnCancel;
    private Button btnOk;
    private final LayoutInflater inflater;
    /**
     * The caller's listeners; touches on the popup root and clicks on cancel are passed to them
     * after vpnList is emptied.
     */
    private View.OnTouchListener touchListener;
    private View.OnClickListener clickListener;
    private Activity mContext;
    //初始显示暂无可用节点，查询不到可用节点时也保持显示
    private TextView tvTitle;

    /**
     * The what codes for the two messages the request callback posts to mHandler.
     */
    private static final int RESULT_VPN_NODE_LIST = 1;
    private static final int RESULT_VPN_NODE_LIST_FAIL = 2;


    /**
     * The OkHttp callback runs off this handler's thread, so the response is posted here before
     * any view is touched. RESULT_VPN_NODE_LIST_FAIL tells the user that no list came.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == RESULT_VPN_NODE_LIST) {
                String responseString = (String) msg.obj;
                System.out.println("requestvpnlistresponseString-->" + responseString);
                setVpnList(responseString);
            } else if (msg.what == RESULT_VPN_NODE_LIST_FAIL) {
                Toast.makeText(mContext, R.string.vpn_get_node_fail, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * The Activity is kept for toasts, string lookups and for finding the content view that the
     * popup is anchored to.
     */
    public BrowserVpnMenu(Activity context, View.OnClickListener clickListener, View.OnTouchListener touchListener) {
        inflater = LayoutInflater.from(context);
        this.touchListener = touchListener;
        this.clickListener = clickListener;
        this.mContext = context;
        initView();
        initData();
        initListener();
    }

    private PickerView pickerView;
    /**
     * Available nodes from the latest reply; onClick checks its size to decide whether there is
     * anything to deliver.
     */
    private ArrayList<VpnInfoBean.DataBean> vpnList = new ArrayList<>();

    private void initView() {
        mMenuView = inflater.inflate(R.layout.popupwindow_vpn_menu, null);
        pickerView = mMenuView.findViewById(R.id.pickview_pop_vpn_menu);
        btnCancel = mMenuView.findViewById(R.id.btn_cancel_pop_vpn_menu);
        btnOk = mMenuView.findViewById(R.id.btn_ok_pop_vpn_menu);
        tvTitle = mMenuView.findViewById(R.id.tv_title_pop_vpn_menu);
    }

    private void initData() {
        // Full size and focusable (the last argument is true), so the popup covers the screen and
        // takes input.
        popupWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Empty-state title; menuDismiss later sets the R.string.no_node text in its place.
        tvTitle.setText("暂无节点可用");

        //构造假数据
        for (int i = 0; i < 3; i++) {
            list.add("item_" + i);
        }

        for (int i = 0; i < 3; i++) {
            list2_0.add("item2_0_" + i);

        }
        for (int i = 0; i < 3; i++) {
            list2_1.add("item2_1_" + i);

        }
        for (int i = 0; i < 3; i++) {
            list2_2.add("item2_2_" + i);

        }

        for (int i = 0; i < 3; i++) {
            list3_0_0.add("item3_0_0_" + i);

        }

        for (int i = 0; i < 3; i++) {
            list3_0_1.add("item3_0_1_" + i);

        }

        for (int i = 0; i < 3; i++) {
            list3_0_2.add("item3_0_2_" + i);

        }
        // Each lists3_k receives its three lists; together with lists and listChil below this
        // gives a nesting of three-entry string lists.
        lists3_0.add(list3_0_0);
        lists3_0.add(list3_0_1);
        lists3_0.add(list3_0_2);

        for (int i = 0; i < 3; i++) {
            list3_1_0.add("item3_1_0_" + i);

        }

        for (int i = 0; i < 3; i++) {
            list3_1_1.add("item3_1_1_" + i);

        }


        for (int i = 0; i < 3; i++) {
            list3_1_2.add("item3_1_2_" + i);

        }
        lists3_1.add(list3_1_0);
        lists3_1.add(list3_1_1);
        lists3_1.add(list3_1_2);

        for (int i = 0; i < 3; i++) {
            list3_2_0.add("item3_2_0_" + i);

        }

        for (int i = 0; i < 3; i++) {
            list3_2_1.add("item3_2_1_" + i);

        }

        for (int i = 0; i < 3; i++) {
            list3_2_2.add("item3_2_2_" + i);

        }

        lists3_2.add(list3_2_0);
        lists3_2.add(list3_2_1);
        lists3_2.add(list3_2_2);


        lists.add(list2_0);
        lists.add(list2_1);
        lists.add(list2_2);


        listChil.add(lists3_0);
        listChil.add(lists3_1);
        listChil.add(lists3_2);
    }

    private void initListener() {
        // Touches anywhere on the popup root go to onTouch, and the two buttons go to onClick.
        mMenuView.setOnTouchListener(this);
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * The popup appears before the request completes, so the user first sees the empty-state
     * title; setVpnList fills the picker in place afterwards.
     */
    public void show() {
        showNullDialog();
        getVpnListNode();
    }


    /**
     * 查询用于vpn用户昵称 密码，获取vpn节点列表
     */
    private void getVpnListNode() {
        // Cleared before the request so that the reply replaces the previous nodes instead of
        // adding to them.
        vpnList.clear();
        // Preferences that are absent are sent as empty strings.
        String vpnUserName = PrefUtils.getString("vpnUserName", "", mContext);
        String vpnUserPassword = PrefUtils.getString("vpnUserPassword", "", mContext);
        String token = PrefUtils.getString("token", "", mContext);
        String id = PrefUtils.getString("id", "", mContext);
        String language = PrefUtils.getString("language", "", mContext);
        HttpUtil.sendOkHttpRequestGetVpnListNode(token, id, language, vpnUserName, vpnUserPassword, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Both callbacks only post a message, and all parsing and view work happen in
                // mHandler.
                mHandler.sendEmptyMessage(RESULT_VPN_NODE_LIST_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp callback thread and only the resulting string is
                // posted.
                String responseString = HttpUtil.response2String(response);
                mHandler.sendMessage(mHandler.obtainMessage(RESULT_VPN_NODE_LIST, responseString));
            }
        });
    }

    ArrayList<String> list = new ArrayList<>();
    ArrayList<String> list2_0 = new ArrayList<>();
    ArrayList<String> list2_1 = new ArrayList<>();
    ArrayList<String> list2_2 = new ArrayList<>();
    ArrayList<ArrayList<String>> lists = new ArrayList<>();

    ArrayList<ArrayList<String>> lists3_0 = new ArrayList<>();
    ArrayList<String> list3_0_0 = new ArrayList<>();
    ArrayList<String> list3_0_1 = new ArrayList<>();
    ArrayList<String> list3_0_2 = new ArrayList<>();

    ArrayList<ArrayList<String>> lists3_1 = new ArrayList<>();
    ArrayList<String> list3_1_0 = new ArrayList<>();
    ArrayList<String> list3_1_1 = new ArrayList<>();
    ArrayList<String> list3_1_2 = new ArrayList<>();


    ArrayList<ArrayList<String>> lists3_2 = new ArrayList<>();
    ArrayList<String> list3_2_0 = new ArrayList<>();
    ArrayList<String> list3_2_1 = new ArrayList<>();
    ArrayList<String> list3_2_2 = new ArrayList<>();


    /**
     * 从服务器返回的vpn节点列表中获网络请求结果赋值到popupwindow中的pickview控件
     *
     * @param responseString 服务器返回的结果
     */
    private void setVpnList(String responseString) {
        Gson gson = new Gson();
        VpnInfoBean vpnInfoBean = null;
        try {
            vpnInfoBean = gson.fromJson(responseString, VpnInfoBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // An empty or non-JSON reply, such as a gateway's error page, counts as a failed request.
        if (vpnInfoBean == null) {
            mHandler.sendEmptyMessage(RESULT_VPN_NODE_LIST_FAIL);
            return;
        }
        //节点的area、source和ip通过DecodeUtils工具类将密文转化成明文

        if (vpnInfoBean.getCode() == 200) {
            List<VpnInfoBean.DataBean> nodes = vpnInfoBean.getData();
            if (nodes.size() != 0) {
                for (int i = 0; i < nodes.size(); i++) {
                    VpnInfoBean.DataBean dataBean = nodes.get(i);
                    // Each node is decrypted in place before the status check, so nodes that reach
                    // the picker and the selection listener carry the decrypted values.
                    String area = DecodeUtils.decrypt(dataBean.getArea());
                    dataBean.setArea(area);
                    String source = DecodeUtils.decrypt(dataBean.getSource());
                    dataBean.setSource(source);
                    String ip = DecodeUtils.decrypt(dataBean.getIp());
                    dataBean.setIp(ip);
                    System.out.println(dataBean.toString());
                    //status为0表示节点可用
                    if (dataBean.getStatus() == 0) {
                        vpnList.add(dataBean);
                    }
                }
            }
        }

        // Code 419 clears stored user info and closes the popup; the grouping below still runs, on
        // whatever vpnList holds.
        if (vpnInfoBean.getCode() == 419) {
            Toast toast = Toast.makeText(mContext, R.string.remote_login, Toast.LENGTH_LONG);
            //setGravity方法用于设置Toast显示的位置，相当于xml中的android:gravity属性
            toast.setGravity(Gravity.CENTER, 0, 0);//显示在中间
            toast.show();
            //清空用户信息
            UserInfoManager.clear(mContext);
            popupWindow.dismiss();
        }

        if (vpnInfoBean.getCode() == 404) {
            Toast toast = Toast.makeText(mContext, R.string.no_node, Toast.LENGTH_LONG);
            //setGravity方法用于设置Toast显示的位置，相当于xml中的android:gravity属性
            toast.setGravity(Gravity.CENTER, 0, 0);//显示在中间
            toast.show();
        }

        if (vpnInfoBean.getCode() == 403) {
            Toast toast = Toast.makeText(mContext, R.string.connect_upper_limit, Toast.LENGTH_LONG);
            //setGravity方法用于设置Toast显示的位置，相当于xml中的android:gravity属性
            toast.setGravity(Gravity.CENTER, 0, 0);//显示在中间
            toast.show();
        }

        //截取country 并去重 遍历vpnList取出所有的country字段
        ArrayList<String> countryList = new ArrayList<>();
        // This local list, not the field of the same name, is what reaches the picker: entry i
        // holds the nodes of countryList entry i.
        ArrayList<ArrayList<VpnInfoBean.DataBean>> listChil = new ArrayList<>();
        // Countries keep the order of their first appearance. Example: nodes whose countries are
        // A, B, A give countryList [A, B] and listChil [[node0, node2], [node1]].
        for (VpnInfoBean.DataBean vpnData : vpnList) {
            String country = vpnData.getCountry();
            if (!countryList.contains(country)) {
                countryList.add(country);
            }
        }
        //遍历countryList
        for (int i = 0; i < countryList.size(); i++) {
            ArrayList<VpnInfoBean.DataBean> countryNodes = new ArrayList<>();
            //遍历vpnList
            for (VpnInfoBean.DataBean vpnData : vpnList) {
                // Each country pass scans all of vpnList, so the work grows with countries times
                // nodes.
                if (vpnData.getCountry().equals(countryList.get(i))) {
                    countryNodes.add(vpnData);
                }
            }
            listChil.add(countryNodes);
        }
        // With no nodes the picker is left as it was, and the title keeps its current text.
        if (vpnList.size() > 0) {
            pickerView.setData(countryList, listChil);
            pickerView.setNoLoop();
            pickerView.setVisibility(View.VISIBLE);
            tvTitle.setText(R.string.select_vpn_node);

        }
    }

    private ArrayList<ArrayList<ArrayList<String>>> listChil = new ArrayList<>();

    private void showNullDialog() {
        // 取得contentView的第一个子View作为弹窗的父View
        View rootView = ((ViewGroup) mContext.findViewById(android.R.id.content)).getChildAt(0);
        this.popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Resets the picker and title to their empty state; it neither dismisses the popup nor empties
     * vpnList.
     */
    public void menuDismiss() {
        pickerView.setVisibility(View.GONE);
        tvTitle.setText(mContext.getString(R.string.no_node));
    }

    public int getMenuViewTop() {
        // Top edge of the inner panel, measured in its parent's coordinates.
        return mMenuView.findViewById(R.id.ll_pop_vpn_menu).getTop();
    }

    @Override
    public void onClick(View v) {
        // OK always dismisses, but the node is delivered only when a listener is set and nodes
        // were loaded, so OK on an empty list just closes the popup.
        if (v.getId() == R.id.btn_ok_pop_vpn_menu) {
            popupWindow.dismiss();
            if (mOnItemSelectedListener != null && vpnList.size() != 0) {
                // The node currently selected in the picker, taken from the listChil data passed
                // to setData.
                VpnInfoBean.DataBean selected = pickerView.getSelected();
                mOnItemSelectedListener.onItemSelectedClick(selected);
                vpnList.clear();
            }
        } else {
            // Cancel empties vpnList and forwards the click to the caller's listener; the popup is
            // not dismissed here.
            vpnList.clear();
            this.clickListener.onClick(v);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //menu点击其他区域时候清空vpnlist
        vpnList.clear();
        this.touchListener.onTouch(v, event);
        return false;
    }

    private OnSelectedItemClickListener mOnItemSelectedListener = null;

    /**
     * Receives the chosen node with its area, source and ip already decrypted.
     */
    public interface OnSelectedItemClickListener {
        void onItemSelectedClick(VpnInfoBean.DataBean selected);
    }

    public void setOnSelectedClickListener(OnSelectedItemClickListener onItemSelectedListener) {
        this.mOnItemSelectedListener = onItemSelectedListener;
    }
}
