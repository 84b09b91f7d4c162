/*
 * Stand-in for com.blankj.utilcode.util (utilcodex needs androidx, which does not run beside the
 * support library): only the members that the app calls.
 */
package com.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {
    public static void e(Object contents) {
        // Logs under the fixed tag "LogUtils". The library's LogUtils by default tags with the
        // calling class.
        Log.e("LogUtils", String.valueOf(contents));
    }
}
