/*
 * View contract: show and hide a loading indicator around requests.
 */
package com.garralia.nathan.android_browser.mvp.mvpBase;

/**
 * @categories View基类
 */

public interface BaseView {

    void showLoading();

    void hideLoading();
}
