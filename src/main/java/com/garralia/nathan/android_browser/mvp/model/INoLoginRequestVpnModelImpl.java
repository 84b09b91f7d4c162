/*
 * Implements the no-login VPN model by handing each call to a matching HttpUtil send method
 * together with an OkHttp Callback. That Callback adapts OkHttp's outcome to the app's CallBack.
 * An IOException becomes onError(). Any response that arrives becomes onSuccess() with the whole
 * body as a string. The HTTP status is never looked at here, so the presenter judges success from
 * the "code" field inside the JSON body.
 */
package com.garralia.nathan.android_browser.mvp.model;

import com.garralia.nathan.android_browser.mvp.myCallback.CallBack;
import com.garralia.nathan.android_browser.utils.HttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * @categories 不登陆情况下请求VPN相关
 */

public class INoLoginRequestVpnModelImpl implements INoLoginRequestVpnModel {

    @Override
    public void getVpnNode(String brand, String language, CallBack<String> baseModelCallBack) {
        HttpUtil.sendOkHttpNoLoginRequestGetVpnListNode(brand, language, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only transport failures reach this path, and the IOException is dropped, so
                // callers learn only that the request failed.
                baseModelCallBack.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read completely into a String; a 4xx or 5xx reply still lands in
                // onSuccess.
                baseModelCallBack.onSuccess(response.body().string());
            }
        });
    }

    @Override
    public void connectedVpn(String nodeId, String brand, CallBack<String> baseModelCallBack) {
        HttpUtil.sendOkHttpNoLoginRequestConnectionVpnNode(nodeId, brand, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Same mapping as getVpnNode: a network failure becomes onError().
                baseModelCallBack.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                baseModelCallBack.onSuccess(response.body().string());
            }
        });
    }

    @Override
    public void disconnectedVpn(String proxyToken, String authorizationName, String authorizationPassword, CallBack<String> baseModelCallBack) {
        HttpUtil.sendOkHttpNoLoginRequestCancelConnectionVpnNode(proxyToken, authorizationName, authorizationPassword, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                baseModelCallBack.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The raw reply is passed on unparsed; the presenter pulls out the code and any
                // data.
                baseModelCallBack.onSuccess(response.body().string());
            }
        });
    }
}
