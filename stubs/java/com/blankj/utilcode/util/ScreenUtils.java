/*
 * Stand-in for com.blankj.utilcode.util (utilcodex needs androidx, which does not run beside the
 * support library): only the members that the app calls.
 */
package com.blankj.utilcode.util;

import android.content.res.Resources;

public final class ScreenUtils {
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
