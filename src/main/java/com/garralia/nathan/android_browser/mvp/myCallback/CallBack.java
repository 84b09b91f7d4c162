/*
 * Callback contract through which model requests report results of type T.
 */
package com.garralia.nathan.android_browser.mvp.myCallback;

/**
 * @categories model层请求数据之后回调接口
 */

public interface CallBack<T> {

    void onSuccess(T result);

    void onFailure(String errorMsg);

    void onError();
}
