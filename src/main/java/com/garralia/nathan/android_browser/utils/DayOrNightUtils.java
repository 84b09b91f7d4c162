/*
 * Applies or clears a window brightness override according to the stored night-mode flag, which
 * defaults to false.
 */
package com.garralia.nathan.android_browser.utils;

import android.app.Activity;
import android.view.WindowManager;

public class DayOrNightUtils {

    public static void choiceMode(Activity mActivity) {
        boolean nightMode = PrefUtils.getBoolean("nightMode", false, mActivity);
        WindowManager.LayoutParams attr = mActivity.getWindow().getAttributes();
        if (nightMode) {
            // 0.001 requests a brightness close to the lowest a window can set.
            attr.screenBrightness = 0.001f;
            mActivity.getWindow().setAttributes(attr);
        } else {
            // Any negative value means no override, so day mode follows the system brightness
            // setting.
            attr.screenBrightness = -0.9f;
            mActivity.getWindow().setAttributes(attr);
        }
    }

    //恢复亮度
    public static void recover(Activity mActivity) {
        WindowManager.LayoutParams attr = mActivity.getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE removes any override set by choiceMode, returning the window to
        // the system brightness.
        attr.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        mActivity.getWindow().setAttributes(attr);
    }


}
