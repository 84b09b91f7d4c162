/*
 * Extends ScrollView to report scroll position and to share touch gestures with nested content.
 * Touch events report the current scrollY to the listener, and after the finger is lifted a
 * handler polls every 5 ms until scrollY stops changing, so the listener also sees the inertial
 * scroll. Interception is decided from the distance moved since ACTION_DOWN, so horizontal drags
 * go to children. Measured height is capped at the screen height, and fling velocity is reduced
 * fifteen-fold.
 */
package com.garralia.nathan.android_browser.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.NestedScrollingParent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 处理scrollview中嵌套webview时的滑动冲突
 */
public class MyScrollView extends ScrollView implements NestedScrollingParent {
    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener onScrollListener;

    /**
     * 主要是用在用户手指离开MyScrollView，MyScrollView还在继续滑动，我们用来保存Y的距离，然后做比较
     */
    private int lastScrollY;

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context) {
        super(context, null);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * 设置一个最大的高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // AT_MOST lets the view be smaller than the screen but never taller; any exception
            // keeps the parent's spec.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().heightPixels, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {
            // Runs only when a listener is set, so without one lastScrollY is not refreshed here.
            lastScrollY = getScrollY();
            onScrollListener.onScroll(lastScrollY);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // 手指抬起后继续跟踪惯性滚动
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scrollY = MyScrollView.this.getScrollY();
            //此时的距离和记录下的距离不相等，在隔5毫秒给handler发送消息
            if (lastScrollY != scrollY) {
                //当scrollY的距离发生变化，然后赋值给lastScrollY
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            if (onScrollListener != null) {
                // Called on every poll, including the last one, when scrollY has stopped changing.
                onScrollListener.onScroll(scrollY);
            }
        }
    };
    /**
     * 滑动手势参数
     */
    private float mDownPosX = 0;
    private float mDownPosY = 0;

    /**
     * 重写onInterceptTouchEvent方法解决滑动手势与webview滑动手势冲突
     *
     * @param event
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();

        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // The down point is the baseline for the distances computed on later MOVE and UP
                // events.
                mDownPosX = x;
                mDownPosY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE: {
                final float difX = Math.abs(x - mDownPosX);
                float difY = y - mDownPosY;
                difY = Math.abs(difY);

                // 横向滑动不拦截，交给子view处理
                if (difX > difY) {
                    // More horizontal than vertical movement is left to the child.
                    return false;
                } else {
                    // Mostly vertical moves are taken only when horizontal movement is at least 2
                    // px. For example, difX 1 and difY 30 gives false, while difX 5 and difY 30
                    // gives true.
                    return !(difX < 2);
                }
            }
        }

        // Other actions, such as cancel, use ScrollView's own decision.
        return super.onInterceptTouchEvent(event);
    }

    /**
     * 重写fling方法解决滑动后惯性过强
     *
     * @param velocityY
     */
    @Override
    public void fling(int velocityY) {
        int factorY = 15;
        // Integer division, so 3000 becomes 200, and any speed under 15 becomes 0.
        velocityY /= factorY;
        super.fling(velocityY);
    }
}
