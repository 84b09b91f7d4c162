package com.garralia.nathan.android_browser.mvp.model;

import com.garralia.nathan.android_browser.mvp.myCallback.CallBack;

/**
 * @categories VPN没有授权之前的接口的逻辑处理
 */

public interface INoSelectedPermissionRequestVpnModel {

    //获取VPN节点连接
    void getVpnNode(String token, String userId, String language, String authorizationName, String authorizationPassword, CallBack<String> baseModelCallBack);

    //连接VPN节点
    void connectedVpn(String token, String userId, String nodeId, String authorizationName, String authorizationPassword, CallBack<String> baseModelCallBack);

    //取消连接VPN节点
    void disconnectedVpn(String token, String userId, String proxyToken, String authorizationName, String authorizationPassword, CallBack<String> baseModelCallBack);
}
