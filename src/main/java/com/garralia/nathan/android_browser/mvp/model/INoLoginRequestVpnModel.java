package com.garralia.nathan.android_browser.mvp.model;

import com.garralia.nathan.android_browser.mvp.myCallback.CallBack;

/**
 * @categories 不登陆情况下请求VPN相关接口
 */

public interface INoLoginRequestVpnModel {

    //获取VPN节点连接
    void getVpnNode(String brand, String language, CallBack<String> baseModelCallBack);

    //连接VPN节点
    void connectedVpn(String nodeId, String brand, CallBack<String> baseModelCallBack);

    //取消连接VPN节点
    void disconnectedVpn(String proxyToken, String authorizationName, String authorizationPassword, CallBack<String> baseModelCallBack);
}
