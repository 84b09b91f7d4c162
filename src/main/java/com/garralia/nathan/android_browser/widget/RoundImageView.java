/*
 * Clips the drawing to a rounded rectangle the size of the view before the ImageView draws.
 */
package com.garralia.nathan.android_browser.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners.
 */
public class RoundImageView extends ImageView {
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is a sixth of the shorter side, so a 300×180 view gets corners of radius 30.
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        mRect.set(0, 0, getWidth(), getHeight());
        // The reused Path is cleared so that only this draw's rectangle is used for the clip.
        mPath.reset();
        mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        canvas.clipPath(mPath);
        super.onDraw(canvas);
    }
}
