/*
 * Handles touches in dispatchTouchEvent and slides one row sideways with scrollTo, which moves the
 * row's content left to reveal the pane past its edge. ACTION_DOWN picks the row under the finger
 * and closes any other open row. ACTION_MOVE decides once per gesture whether the motion is a
 * horizontal swipe and then tracks the finger. ACTION_UP or ACTION_CANCEL snaps the row open or
 * shut, and events during a swipe are consumed here.
 */
package com.garralia.nathan.android_browser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可侧滑删除的ListView
 * A row slides left by up to getRightViewWidth() to show its right pane (the row's root is a
 * horizontal LinearLayout whose left part fills the row, so the right part sits past its edge). A row let go past half that width stays open, otherwise it closes; a touch
 * on another row closes the open one. Footer rows slide unless setFooterViewCanSwipe(false).
 */
public class SwipeListView extends ListView {
    /**
     * 80 dp in pixels: the scroll offset of a fully open row.
     */
    private int mRightViewWidth;
    private boolean mFooterViewCanSwipe = true;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * True from the moment a gesture is judged a horizontal swipe until it ends.
     */
    private boolean mSwiping;
    // 手指下的条目和已经打开的条目
    private View mTouchView;
    /**
     * The one row left scrolled open, or null when none is.
     */
    private View mOpenView;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRightViewWidth = (int) (80 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFooterViewCanSwipe(boolean canSwipe) {
        mFooterViewCanSwipe = canSwipe;
    }

    public int getRightViewWidth() {
        return mRightViewWidth;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                int position = pointToPosition((int) mDownX, (int) mDownY);
                // Footer rows are those at or past getCount() - getFooterViewsCount(). For
                // example, with 10 items and 1 footer, position 9 is the footer.
                boolean canSwipe = position != INVALID_POSITION
                        && (mFooterViewCanSwipe || position < getCount() - getFooterViewsCount());
                // getChildAt takes an index among the visible children, so the first visible
                // position is subtracted.
                mTouchView = canSwipe ? getChildAt(position - getFirstVisiblePosition()) : null;
                if (mOpenView != null && mOpenView != mTouchView) {
                    mOpenView.scrollTo(0, 0);
                    mOpenView = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which is the direction that opens a row.
                float dx = mDownX - ev.getX();
                // Judged only once per gesture: the move must pass the touch slop and be more
                // horizontal than vertical. A mostly vertical drag leaves mSwiping false, and the
                // list scrolls as usual.
                if (!mSwiping && mTouchView != null && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    // 横向滑动时取消条目的点击和列表的滚动
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSwiping) {
                    // A row that is already open starts from its open offset. Example: width 240
                    // and the finger 100 px to the right (dx -100) gives 240 - 100 = 140.
                    int start = mTouchView == mOpenView ? mRightViewWidth : 0;
                    // Clamped to 0..mRightViewWidth, so a row never scrolls right of closed or
                    // past fully open.
                    int x = (int) Math.max(0, Math.min(mRightViewWidth, start + dx));
                    mTouchView.scrollTo(x, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    // Past half the width it snaps open: with 240, an offset of 121 opens and 120
                    // closes.
                    boolean open = mTouchView.getScrollX() > mRightViewWidth / 2;
                    mTouchView.scrollTo(open ? mRightViewWidth : 0, 0);
                    // An opened row is remembered so the next touch on another row closes it; a
                    // closed row clears the mark.
                    mOpenView = open ? mTouchView : null;
                    mSwiping = false;
                    return true;
                }
                break;
        }
        // Taps, vertical drags and non-swipe events reach the ListView unchanged.
        return super.dispatchTouchEvent(ev);
    }
}
