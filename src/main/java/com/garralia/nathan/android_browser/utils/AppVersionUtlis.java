/*
 * Reads the app's versionName from its own package info; if the lookup fails, it prints the stack
 * trace and returns an empty string.
 */
package com.garralia.nathan.android_browser.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtlis {

    /**
     * 获取当前应用的版本名
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
