/*
 * Changes the opacity of an activity's whole window, either at once or animated, by editing its
 * layout attributes and setting them back.
 */
package com.garralia.nathan.android_browser.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class BackgroundUtils {
    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public static void backgroundAlpha(float bgAlpha, Activity mActivity) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        // Edits to the attributes object only take effect once the object is set back on the
        // window.
        mActivity.getWindow().setAttributes(lp);
    }

    public static void dimBackground(Activity activity, final float from, final float to) {
        final Window window = activity.getWindow();
        ValueAnimator va = ValueAnimator.ofFloat(from, to);
        // Animates alpha between from and to over 500 ms with ValueAnimator's default
        // accelerate-decelerate timing, so dimBackground(a, 1f, 0.5f) reaches 0.75 halfway
        // through.
        va.setDuration(500);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Reading the attributes on every frame and writing them back applies each
                // intermediate alpha to the window.
                WindowManager.LayoutParams layout = window.getAttributes();
                layout.alpha = (float) animation.getAnimatedValue();
                window.setAttributes(layout);
            }
        });
        va.start();
    }
}
