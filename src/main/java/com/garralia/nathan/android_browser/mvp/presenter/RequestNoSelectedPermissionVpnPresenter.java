/*
 * Runs the VPN node flow for users without a selected permission. getVpnNode asks the model for a
 * node. When the server answers code 200 and its first node has status 0, it hands that node to
 * the view and at once calls connectedVpn with the node's id. disconnectedVpn is a separate
 * request for the caller to make later. Every callback parses the raw JSON reply and checks that a
 * view is still attached before it calls hideLoading and then a success, fail or upper-limit view
 * method.
 */
package com.garralia.nathan.android_browser.mvp.presenter;

import com.blankj.utilcode.util.LogUtils;
import com.garralia.nathan.android_browser.javaBean.VpnInfoBean;
import com.garralia.nathan.android_browser.mvp.model.INoSelectedPermissionRequestVpnModel;
import com.garralia.nathan.android_browser.mvp.model.INoSelectedPermissionRequestVpnModelImpl;
import com.garralia.nathan.android_browser.mvp.mvpBase.BasePresenter;
import com.garralia.nathan.android_browser.mvp.myCallback.CallBack;
import com.garralia.nathan.android_browser.mvp.view.INoSelectedPermissionConnectVpnView;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestNoSelectedPermissionVpnPresenter extends BasePresenter<INoSelectedPermissionConnectVpnView> {

    /**
     * Created once in the constructor, and the same instance carries all three requests, so one
     * presenter uses one model for its whole life.
     */
    INoSelectedPermissionRequestVpnModel mModel;

    public RequestNoSelectedPermissionVpnPresenter(){
        mModel = new INoSelectedPermissionRequestVpnModelImpl();
    }

    /**
     * 获取vpn节点
     */
    public void getVpnNode(String token,String id,String language,String vpn_username,String vpn_password){
        // With no view attached, the method returns before any model call, so nothing is requested
        // and no loading is shown.
        if (!isViewAttached()) {
            return;
        }
        if(isViewAttached()){
            getView().showLoading();
        }
        // The callback runs after the request returns, and the view may have detached by then,
        // which is why every branch below checks isViewAttached again before touching it.
        mModel.getVpnNode(token, id, language,vpn_username,vpn_password, new CallBack<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    // The reply must be a JSON object with an integer "code". A non-JSON reply or
                    // a missing code throws JSONException, which the catch below reports as a node
                    // failure.
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    LogUtils.e("jsonObject==>"+jsonObject);
                    if (code == 200){
                        Gson gson = new Gson();
                        // Gson parses the same reply string a second time, this time into the
                        // bean, and only the first entry of its data list is used.
                        VpnInfoBean vpnInfoBean = gson.fromJson(data,VpnInfoBean.class);
                        // An empty node list is treated as a failure, just like a non-200 code.
                        if(vpnInfoBean.getData().size() > 0){
                            VpnInfoBean.DataBean dataBean = vpnInfoBean.getData().get(0);
                            // Only status 0 goes on to connect. For example, a first node with
                            // status 1 gets the fail callback, and no connect request is sent.
                            if (dataBean.getStatus() == 0){
                                if(isViewAttached()){
                                    // Loading is hidden before the connect request starts, and
                                    // connectedVpn does not call showLoading, so this presenter
                                    // shows no loading indicator while the connect step runs.
                                    getView().hideLoading();
                                    getView().noSelectedPermissionGetNodeSuccess(dataBean);
                                }
                                int nodeId = dataBean.getId();
                                // The numeric node id is sent as a string, so id 7
                                // becomes "7". If the view has detached by now, connectedVpn sends
                                // nothing.
                                connectedVpn(token, id, nodeId + "", vpn_username, vpn_password);
                            }else {
                                if(isViewAttached()){
                                    getView().hideLoading();
                                    getView().noSelectedPermissionGetNodeFail();
                                }
                            }
                        }else {
                            if(isViewAttached()){
                                getView().hideLoading();
                                getView().noSelectedPermissionGetNodeFail();
                            }
                        }
                    } else {
                        if(isViewAttached()){
                            getView().hideLoading();
                            getView().noSelectedPermissionGetNodeFail();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(isViewAttached()){
                        getView().hideLoading();
                        getView().noSelectedPermissionGetNodeFail();
                    }
                }

            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onError() {
                // A transport error ends loading and is reported as a node failure, the same as a
                // bad code.
                if(isViewAttached()){
                    getView().hideLoading();
                    getView().noSelectedPermissionGetNodeFail();
                }
            }
        });
    }

    /**
     * 连接vpn
     * @param token token
     */
    public void connectedVpn(String token,String id,String nodeId,String vpn_username,String vpn_password){
        // Unlike the other two requests, this one never calls showLoading, yet each handled
        // outcome below still calls hideLoading.
        if (!isViewAttached()) {
            return;
        }
        mModel.connectedVpn(token, id, nodeId, vpn_username, vpn_password, new CallBack<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    LogUtils.e("conVpn==>"+code);
                    if(code == 200){
                        // On code 200 the reply must also hold a "data" object with a string
                        // "proxy_token". If either is missing, JSONException sends the flow to
                        // connect failure instead of success.
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        String proxyToken = jsonData.getString("proxy_token");
                        if(isViewAttached()){
                            getView().hideLoading();
                            getView().noSelectedPermissionConnectedNodeSuccess(proxyToken);
                        }
                    }else if(code == 403){
                        if(isViewAttached()){
                            getView().hideLoading();
                            getView().noSelectedPermissionUpperLimit();
                        }
                    } else {
                        if(isViewAttached()){
                            getView().hideLoading();
                            getView().noSelectedPermissionConnectedNodeFail();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(isViewAttached()){
                        getView().hideLoading();
                        getView().noSelectedPermissionConnectedNodeFail();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onError() {
                if(isViewAttached()){
                    getView().hideLoading();
                    getView().noSelectedPermissionConnectedNodeFail();
                }
            }
        });
    }

    /**
     * 断开vpn
     *
     * @param token token
     */
    public void disconnectedVpn(String token, String id, String proxyToken, String vpn_username, String vpn_password) {
        if (!isViewAttached()) {
            return;
        }
        if(isViewAttached()){
            getView().showLoading();
        }
        mModel.disconnectedVpn(token, id, proxyToken, vpn_username, vpn_password, new CallBack<String>() {
            @Override
            public void onSuccess(String data) {
                // The raw reply is logged before parsing, so a reply that fails to parse still
                // appears in the log.
                LogUtils.e("RequestNoSelectedPermissionVpnPresenter disconnectedVpn data==>"+data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    // Only "code" is read here, so a 200 reply needs no other field to count as a
                    // disconnect success.
                    if (code == 200) {
                        if(isViewAttached()){
                            getView().hideLoading();
                            getView().noSelectedPermissionDisconnectedNodeSuccess();
                        }
                    }else if(code == 403){
                        if(isViewAttached()){
                            getView().hideLoading();
                            getView().noSelectedPermissionUpperLimit();
                        }
                    } else {
                        if(isViewAttached()){
                            getView().hideLoading();
                            getView().noSelectedPermissionDisconnectedNodeFail();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(isViewAttached()){
                        getView().hideLoading();
                        getView().noSelectedPermissionDisconnectedNodeFail();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onError() {
                if(isViewAttached()){
                    getView().hideLoading();
                    getView().noSelectedPermissionDisconnectedNodeFail();
                }
            }
        });
    }
}
