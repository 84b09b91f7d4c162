/*
 * Sets the status bar colour from the stored nightMode flag, and only on Lollipop and later, where
 * Window.setStatusBarColor exists.
 */
package com.garralia.nathan.android_browser.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * 设置状态栏颜色
     * Dark in night mode, light otherwise.
     */
    public static void setWindowStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean nightMode = PrefUtils.getBoolean("nightMode", false, activity);
            // The window must draw the system bar backgrounds for the colour set next to show.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.parseColor(nightMode ? "#252525" : "#9e9e9e"));
        }
    }
}
