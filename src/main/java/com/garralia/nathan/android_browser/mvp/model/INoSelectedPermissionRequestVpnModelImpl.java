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
    /**
     * Same mapping as the no-login model. An IOException goes to onError, and every HTTP reply
     * goes to onSuccess as raw text, whatever its status.
     */
    @Override
    public void getVpnNode(String token, String userId, String deviceId, String brand, String model,
                           CallBack<String> baseModelCallBack) {
        //获取VPN节点
        HttpUtil.sendOkHttpRequestGetVpnListNode(token, userId, deviceId, brand, model, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                baseModelCallBack.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                baseModelCallBack.onSuccess(response.body().string());
            }
        });
    }

    /**
     * The first argument, declared as token in the interface, is forwarded to HttpUtil unchanged
     * as the node id.
     */
    @Override
    public void connectedVpn(String nodeId, String userId, String deviceId, String brand, String model,
                             CallBack<String> baseModelCallBack) {
        //连接VPN节点
        HttpUtil.sendOkHttpRequestConnectionVpnNode(nodeId, userId, deviceId, brand, model, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                baseModelCallBack.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                baseModelCallBack.onSuccess(response.body().string());
            }
        });
    }

    /**
     * As in connectedVpn, the interface's token parameter arrives here as nodeId and is passed
     * through as is.
     */
    @Override
    public void disconnectedVpn(String nodeId, String userId, String deviceId, String brand, String model,
                                CallBack<String> baseModelCallBack) {
        //取消连接VPN节点
        HttpUtil.sendOkHttpRequestCancelConnectionVpnNode(nodeId, userId, deviceId, brand, model, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                baseModelCallBack.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                baseModelCallBack.onSuccess(response.body().string());
            }
        });
    }
}
