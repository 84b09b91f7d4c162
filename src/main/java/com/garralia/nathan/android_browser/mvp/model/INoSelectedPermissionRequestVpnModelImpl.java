/*
 * Implements the VPN model used before permission is granted. Each method forwards the user's
 * token, the user id, the authorization name and password, and one request-specific value
 * (language, node id or proxy token) to a matching HttpUtil send method. An OkHttp IOException
 * becomes CallBack.onError(). Any received response becomes onSuccess() with the body string,
 * whatever its HTTP status. None of the methods here parse the body or keep any state;
 * interpreting the JSON is left to whoever supplies the CallBack.
 */
package com.garralia.nathan.android_browser.mvp.model;

import com.garralia.nathan.android_browser.mvp.myCallback.CallBack;
import com.garralia.nathan.android_browser.utils.HttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * @categories VPN没有授权之前接口请求
 */

public class INoSelectedPermissionRequestVpnModelImpl implements INoSelectedPermissionRequestVpnModel {
    @Override
    public void getVpnNode(String token, String userId, String language, String authorizationName, String authorizationPassword,
                           CallBack<String> baseModelCallBack) {
        //获取VPN节点
        HttpUtil.sendOkHttpRequestGetVpnListNode(token, userId, language, authorizationName, authorizationPassword, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Drops the exception detail; callers get only the failure signal.
                baseModelCallBack.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into a String; status codes are not checked.
                baseModelCallBack.onSuccess(response.body().string());
            }
        });
    }

    @Override
    public void connectedVpn(String token, String userId, String nodeId, String authorizationName, String authorizationPassword,
                             CallBack<String> baseModelCallBack) {
        //连接VPN节点
        HttpUtil.sendOkHttpRequestConnectionVpnNode(token, userId, nodeId, authorizationName, authorizationPassword, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                baseModelCallBack.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The raw JSON is passed on, with success judged later from the body.
                baseModelCallBack.onSuccess(response.body().string());
            }
        });
    }

    @Override
    public void disconnectedVpn(String token, String userId, String proxyToken, String authorizationName, String authorizationPassword,
                                CallBack<String> baseModelCallBack) {
        //取消连接VPN节点
        HttpUtil.sendOkHttpRequestCancelConnectionVpnNode(token, userId, proxyToken, authorizationName, authorizationPassword, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                baseModelCallBack.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same adaptation as the other two methods.
                baseModelCallBack.onSuccess(response.body().string());
            }
        });
    }
}
