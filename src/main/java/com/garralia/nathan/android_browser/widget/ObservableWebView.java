/*
 * Extends WebView to report vertical swipes to one optional callback. onTouchEvent records the
 * finger's Y on press and on release and passes the signed difference, press minus release, to the
 * callback; a positive value means the finger moved up. Every touch event still goes on to the
 * WebView's own handling.
 */
package com.garralia.nathan.android_browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 监听页面上下滑动
 */
public class ObservableWebView extends WebView {
    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    int overY = 0;

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Keeps the scrollY the platform last passed in, after the default handling has run.
        overY = scrollY;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.mOnScrollChangedCallback = onScrollChangedCallback;
    }

    /**
     * Null until setOnScrollChangedCallback is called; onTouchEvent checks for null before each
     * use.
     */
    private OnScrollChangedCallback mOnScrollChangedCallback;

    /**
     * 监听网页位置变化
     */
    public interface OnScrollChangedCallback {
        void onWebViewScroll(float y);
    }

    float downY = 0;
    float upY = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // downY is taken on DOWN and upY on UP; moves of 20 px or less either way never reach the
        // callback.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upY = event.getY();
                if (downY - upY > 20) {//向上滑动
                    if (mOnScrollChangedCallback != null) {
                        // Example: press at 500 and release at 420 gives 80; press at 300 and
                        // release at 350 gives -50 in the branch below.
                        mOnScrollChangedCallback.onWebViewScroll(downY-upY);
                    }
                } else if (downY - upY < -20) {//向下滑动
                    if (mOnScrollChangedCallback != null) {
                        mOnScrollChangedCallback.onWebViewScroll(downY-upY);
                    }
                }
                break;
            default:
                break;
        }
        // The superclass result is always returned, so scrolling, clicks and links keep working;
        // the swipe check only observes.
        return super.onTouchEvent(event);
    }
}
