/*
 * Runs the VPN flow for users who are not logged in, between INoLoginConnectVpnView and the
 * no-login model. getVpnNode shows loading and fetches the node list. When the body's "code" is
 * 200 and the first node's status is 0, it reports that node and chains into connectedVpn with the
 * node's id. connectedVpn reads data.proxy_token from a successful reply, and disconnectedVpn
 * reports success or failure. A code of 403 maps to noLoginUpperLimit in the node and connect
 * steps. Each callback rechecks isViewAttached, because the reply comes back after the request and
 * the view may have gone.
 */
package com.garralia.nathan.android_browser.mvp.presenter;

import com.blankj.utilcode.util.LogUtils;
import com.garralia.nathan.android_browser.javaBean.NoLoginVpnBean;
import com.garralia.nathan.android_browser.mvp.model.INoLoginRequestVpnModel;
import com.garralia.nathan.android_browser.mvp.model.INoLoginRequestVpnModelImpl;
import com.garralia.nathan.android_browser.mvp.mvpBase.BasePresenter;
import com.garralia.nathan.android_browser.mvp.myCallback.CallBack;
import com.garralia.nathan.android_browser.mvp.view.INoLoginConnectVpnView;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @categories 不登陆情况下请求VPN相关
 */

public class RequestNoLoginVpnPresenter extends BasePresenter<INoLoginConnectVpnView> {

    /**
     * One model instance per presenter, created when the presenter is constructed.
     */
    INoLoginRequestVpnModel mModel = new INoLoginRequestVpnModelImpl();

    //获取VPN节点
    public void getVpnNode(String brand, String language) {
        // With no attached view, no request is sent and no callback will fire.
        if (!isViewAttached()) {
            return;
        } else {
            if (isViewAttached()) {
                getView().showLoading();
            }

            mModel.getVpnNode(brand, language, new CallBack<String>() {
                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // getInt throws JSONException when "code" is missing or not an integer;
                        // the catch below turns that into noLoginGetNodeFail.
                        int code = jsonObject.getInt("code");

                        LogUtils.e("jsonObject==>" + jsonObject);

                        if (code == 200) {
                            //200 获取节点信息
                            NoLoginVpnBean bean = new Gson().fromJson(json, NoLoginVpnBean.class);
                            // Only the first node in the list is used. An empty list counts as a
                            // failed fetch.
                            if (bean.getData().size() > 0) {
                                //取列表第一个节点主机连接
                                NoLoginVpnBean.DataBean dataBean = bean.getData().get(0);
                                //节点状态(status)不为0时视为获取失败
                                if (dataBean.getStatus() != 0) {
                                    if (isViewAttached()) {
                                        getView().hideLoading();
                                        getView().noLoginGetNodeFail();
                                    }
                                } else {
                                    if (isViewAttached()) {
                                        getView().hideLoading();
                                        getView().noLoginGetNodeSuccess(dataBean);
                                    }
                                    // The numeric id becomes a string by concatenation, so id 12
                                    // gives "12". The same brand is reused for the connect
                                    // request.
                                    connectedVpn(dataBean.getId() + "", brand);
                                }
                            } else {
                                if (isViewAttached()) {
                                    getView().hideLoading();
                                    getView().noLoginGetNodeFail();
                                }
                            }
                        } else if (code == 403) {
                            getView().hideLoading();
                            getView().noLoginUpperLimit();
                        } else {
                            if (isViewAttached()) {
                                getView().hideLoading();
                                getView().noLoginGetNodeFail();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (isViewAttached()) {
                            getView().hideLoading();
                            getView().noLoginGetNodeFail();
                        }
                    }
                }

                @Override
                public void onFailure(String errorMsg) {

                }

                @Override
                public void onError() {
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().noLoginGetNodeFail();
                    }
                }
            });
        }
    }

    //连接VPN节点
    public void connectedVpn(String nodeId, String brand) {
        // Unlike the other two methods this does not call showLoading, yet every outcome below
        // still calls hideLoading.
        if (!isViewAttached()) {
            return;
        } else {
            mModel.connectedVpn(nodeId, brand, new CallBack<String>() {
                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.getInt("code");

                        LogUtils.e("jsonObject==>" + jsonObject);

                        if (code == 200) {
                            // A missing "data" object or "proxy_token" field throws JSONException,
                            // which lands in the catch as noLoginConnectedNodeFail.
                            String proxyToken = jsonObject.getJSONObject("data").getString("proxy_token");
                            if (isViewAttached()) {
                                getView().hideLoading();
                                // The proxy token is handed to the view; disconnectedVpn later
                                // needs that same token.
                                getView().noLoginConnectedNodeSuccess(proxyToken);
                            }
                        } else if (code == 403) {
                            getView().hideLoading();
                            getView().noLoginUpperLimit();
                        } else {
                            if (isViewAttached()) {
                                getView().hideLoading();
                                getView().noLoginConnectedNodeFail();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (isViewAttached()) {
                            getView().hideLoading();
                            getView().noLoginConnectedNodeFail();
                        }
                    }
                }

                @Override
                public void onError() {
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().noLoginConnectedNodeFail();
                    }
                }

                @Override
                public void onFailure(String errorMsg) {

                }
            });
        }
    }

    //取消连接VPN节点
    public void disconnectedVpn(String proxyToken, String authorizationName, String authorizationPassword) {
        if (!isViewAttached()) {
            return;
        } else {
            // A second attachment check right after the first; the loading indicator is shown only
            // while a view is attached.
            if (isViewAttached()) {
                getView().showLoading();
            }

            mModel.disconnectedVpn(proxyToken, authorizationName, authorizationPassword, new CallBack<String>() {
                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.getInt("code");

                        LogUtils.e("jsonObject==>" + jsonObject);

                        // Only 200 counts as success here; 403 has no separate handling and falls
                        // to noLoginDisconnectedNodeFail.
                        if (code == 200) {
                            if (isViewAttached()) {
                                getView().hideLoading();
                                getView().noLoginDisconnectedNodeSuccess();
                            }

                        } else {
                            if (isViewAttached()) {
                                getView().hideLoading();
                                getView().noLoginDisconnectedNodeFail();
                            }
                        }
                    } catch (JSONException e) {
                        // A reply whose body is not JSON, or has no integer "code", is reported as
                        // a failed disconnect.
                        e.printStackTrace();
                        if (isViewAttached()) {
                            getView().hideLoading();
                            getView().noLoginDisconnectedNodeFail();
                        }
                    }
                }

                @Override
                public void onError() {
                    // A network failure from the model ends the same way as a non-200 code.
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().noLoginDisconnectedNodeFail();
                    }
                }

                @Override
                public void onFailure(String errorMsg) {

                }
            });
        }
    }
}
