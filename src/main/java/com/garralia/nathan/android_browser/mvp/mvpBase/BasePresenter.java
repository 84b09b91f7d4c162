/*
 * Keeps one view reference from attachView until detachView. After detaching, getView returns
 * null, so code that ends later should check isViewAttached first.
 */
package com.garralia.nathan.android_browser.mvp.mvpBase;

/**
 * @categories Presenter基类
 */

public class BasePresenter<V extends BaseView> {

    private V mView;

    //绑定View
    public void attachView(V view) {
        this.mView = view;
    }

    //解绑View
    public void detachView() {
        this.mView = null;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    public V getView() {
        return mView;
    }
}
