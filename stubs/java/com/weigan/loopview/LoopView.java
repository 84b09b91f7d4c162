/*
 * Stand-in for com.weigan.loopview.LoopView (a wheel picker library that no registry serves):
 * a working wheel that draws its items, turns with a drag or a fling, settles on a row and
 * reports that row's index to its listener (-1 when it holds no items). Only the members that
 * the app calls.
 */
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {

    private static final int VISIBLE_ROWS = 5;

    private final List<String> mItems = new ArrayList<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Scroller mScroller;
    private final int mMinFling;
    private VelocityTracker mVelocity;
    private OnItemSelectedListener mListener;
    private boolean mLoop = true;
    /** Scroll distance in pixels; row i is centred when it equals i * row height. */
    private float mScroll;
    private float mLastY;
    private int mSelected = -1;

    private final Runnable mAnimation = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                mScroll = mScroller.getCurrY();
                invalidate();
                postDelayed(this, 16);
            } else if (!settle()) {
                postDelayed(this, 16);
            }
        }
    };

    public LoopView(Context context, AttributeSet attrs) {
        // None of the library's XML attributes, such as text size, colours or looping, are read.
        // These come only from the setters and the defaults below.
        super(context, attrs);
        mScroller = new Scroller(context);
        mMinFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterPaint.setColor(Color.BLACK);
        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.LTGRAY);
        setTextSize(16f);
    }

    public void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        setCurrentPosition(mSelected);
    }

    public void setNotLoop() {
        mLoop = false;
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics());
        mTextPaint.setTextSize(px);
        mCenterPaint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        mScroller.forceFinished(true);
        removeCallbacks(mAnimation);
        mSelected = mItems.isEmpty() ? -1 : (position >= 0 && position < mItems.size() ? position : 0);
        mScroll = Math.max(mSelected, 0) * rowHeight();
        invalidate();
    }

    public int getSelectedItem() {
        return mSelected;
    }

    private int rowHeight() {
        return (int) (mCenterPaint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(rowHeight() * VISIBLE_ROWS, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = mItems.size();
        if (size == 0) {
            return;
        }
        int row = rowHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        int first = (int) Math.floor(mScroll / row) - VISIBLE_ROWS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ROWS + 2; i++) {
            int index = mLoop ? ((i % size) + size) % size : i;
            if (index < 0 || index >= size) {
                continue;
            }
            float top = centerY + i * row - mScroll - row / 2f;
            Paint paint = Math.abs(i * row - mScroll) < row / 2f ? mCenterPaint : mTextPaint;
            float baseline = top + row / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(mItems.get(index), x, baseline, paint);
        }
        canvas.drawLine(0, centerY - row / 2f, getWidth(), centerY - row / 2f, mLinePaint);
        canvas.drawLine(0, centerY + row / 2f, getWidth(), centerY + row / 2f, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItems.isEmpty()) {
            return false;
        }
        if (mVelocity == null) {
            mVelocity = VelocityTracker.obtain();
        }
        mVelocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                removeCallbacks(mAnimation);
                mLastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mScroll = clamp(mScroll + mLastY - event.getY());
                mLastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocity.computeCurrentVelocity(1000);
                int velocity = (int) mVelocity.getYVelocity();
                mVelocity.recycle();
                mVelocity = null;
                if (Math.abs(velocity) > mMinFling) {
                    int min = mLoop ? Integer.MIN_VALUE / 2 : 0;
                    int max = mLoop ? Integer.MAX_VALUE / 2 : (mItems.size() - 1) * rowHeight();
                    mScroller.fling(0, (int) mScroll, 0, -velocity, 0, 0, min, max);
                }
                post(mAnimation);
                break;
        }
        return true;
    }

    private float clamp(float scroll) {
        return mLoop ? scroll : Math.max(0, Math.min(scroll, (mItems.size() - 1) * rowHeight()));
    }

    /** Snaps to the nearest row; once there, reports it and returns true. */
    private boolean settle() {
        int row = rowHeight();
        int target = Math.round(mScroll / row) * row;
        if (target != (int) mScroll) {
            mScroller.startScroll(0, (int) mScroll, 0, target - (int) mScroll, 150);
            return false;
        }
        int size = mItems.size();
        int index = target / row;
        mSelected = size == 0 ? -1 : ((index % size) + size) % size;
        mScroll = mSelected * row;
        invalidate();
        if (mListener != null) {
            mListener.onItemSelected(mSelected);
        }
        return true;
    }
}
