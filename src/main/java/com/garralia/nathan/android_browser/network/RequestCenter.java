/*
 * Builds and sends the app's HTTP calls through CommonOkHttpClient. Four generic helpers turn a
 * URL, parameters and optional headers into a GET or POST from CommonRequest. Each helper also
 * wraps the caller's listener with a target class in a DisposeDataHandle. The endpoint methods
 * below only fill in parameters and headers and then pick one of the helpers. addDevice and
 * requestLocation pass null as the class, so their replies get no bean type.
 */
package com.garralia.nathan.android_browser.network;

import android.content.Context;

import com.garralia.nathan.android_browser.BhApplication;
import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.javaBean.TaobaoIpBean;
import com.garralia.nathan.android_browser.javaBean.WhiteListBean;
import com.garralia.nathan.android_browser.utils.AppVersionUtlis;
import com.garralia.nathan.android_browser.utils.Constant;
import com.garralia.nathan.android_browser.utils.LocaleUtil;
import com.garralia.nathan.android_browser.utils.PrefUtils;

import okhttp.CommonOkHttpClient;
import okhttp.listener.DisposeDataHandle;
import okhttp.listener.DisposeDataListener;
import okhttp.request.CommonRequest;
import okhttp.request.RequestParams;

public class RequestCenter {


    /**
     * 发送请求的公共方法
     *
     * @param url
     * @param params
     * @param listener
     * @param clazz
     */
    public static void postRequest(String url, RequestParams params,
                                          DisposeDataListener listener, Class<?> clazz) {
        // None of these helpers returns a value, so the reply reaches the caller only through the
        // listener inside the DisposeDataHandle.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, params),
                new DisposeDataHandle(listener, clazz));
    }

    /**
     * 发送请求的公共方法
     *
     * @param url
     * @param params
     * @param listener
     * @param clazz
     */
    public static void getRequest(String url, RequestParams params,
                                         DisposeDataListener listener, Class<?> clazz) {
        // Without headers, params go straight to createGetRequest, and requestLocation passes null
        // for them.
        CommonOkHttpClient.get(CommonRequest.createGetRequest(url, params),
                new DisposeDataHandle(listener, clazz));
    }

    /**
     * 发送请求的公共方法
     * @param url
     * @param params
     * @param listener
     * @param clazz
     */
    public static void getRequest(String url, RequestParams params,RequestParams headers,
                                         DisposeDataListener listener, Class<?> clazz){
        // Same GET as above, but with headers also passed to CommonRequest. Callers use this
        // overload when they need to set a header.
        CommonOkHttpClient.get(CommonRequest.createGetRequest(url, params,headers),new DisposeDataHandle(listener, clazz));
    }

    /**
     * 发送请求的公共方法
     * @param url
     * @param params
     * @param listener
     * @param clazz
     */
    public static void postRequest(String url, RequestParams params,RequestParams headers,
                                   DisposeDataListener listener, Class<?> clazz) {
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, params,headers),
                new DisposeDataHandle(listener, clazz));
    }

    //==========================================Each request API==========================================================

    /**
     * 添加设备
     */
    public static void addDevice(Context context,DisposeDataListener listener){
        // alias_id and user id are read from PrefUtils with an empty default, so a device with no
        // stored values still sends both keys. Type is always "ANDROID" and rom is always empty.
        RequestParams params = new RequestParams();
        params.put("alias_id", PrefUtils.getString("alias_id", "", context));
        params.put("type", "ANDROID");
        params.put("rom", "");
        params.put("user_id", PrefUtils.getString("id", "", context));
        params.put("version", AppVersionUtlis.getVersion(context));
        params.put("language", LocaleUtil.getCurrentLanguageStr(context));
        // An empty header set is passed, which selects the header overload of postRequest without
        // adding any header.
        RequestParams headers = new RequestParams();
        postRequest(Constant.ADD_DEVICE,params,headers,listener,null);
    }

    public static void requestLocation(DisposeDataListener listener){
        // The full address is written here instead of coming from Constant, and no params or bean
        // class are passed, so the listener gets the reply with no bean type.
        getRequest("http://ip.chinaz.com/getip.aspx",null,listener,null);
    }

    /**
     * 获取IP地理位置
     * @param listener
     */
    public static void requestTaobaoIpInfo(DisposeDataListener listener){
        // The header overload is used here only to set User-Agent, and the reply is mapped into
        // TaobaoIpBean.
        RequestParams headers = new RequestParams();
        // The query is already in the URL.
        headers.put("User-Agent","fff");
        getRequest("http://ip.taobao.com/service/getIpInfo.php?ip=myip",null,headers,listener, TaobaoIpBean.class);
    }

    /**
     * 获取白名单
     * @param listener
     */
    public static void requestWhiteList(DisposeDataListener listener){
        RequestParams params = new RequestParams();
        // The brand value comes from a string resource read through the application context, so it
        // follows the app's resources rather than any caller input.
        params.put("brand", BhApplication.getmContext().getString(R.string.brand));
        RequestParams headers = new RequestParams();
        // This header declares a JSON body, but how params are encoded is left to
        // CommonRequest.createPostRequest. The reply is mapped into WhiteListBean.
        headers.put("Content-Type","application/json;charset=UTF-8");
        postRequest(Constant.WHITE_LIST,params,headers,listener,WhiteListBean.class);
    }
}
