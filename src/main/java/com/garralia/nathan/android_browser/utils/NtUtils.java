/*
 * Sends the device's information to the server through RequestCenter.addDevice without waiting for
 * it; neither the success response nor the failure reason changes any state here, so nothing
 * depends on the outcome.
 */
package com.garralia.nathan.android_browser.utils;

import android.content.Context;

import com.garralia.nathan.android_browser.network.RequestCenter;

import okhttp.exception.OkHttpException;
import okhttp.listener.DisposeDataListener;

public class NtUtils {

    public static void addDevices(Context context) {
        // 更新设备信息
        RequestCenter.addDevice(context, new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException mOkHttpException = (OkHttpException) reasonObj;

            }
        });
    }
}
