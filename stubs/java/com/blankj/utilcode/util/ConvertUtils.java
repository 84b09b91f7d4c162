/*
 * Stand-in for com.blankj.utilcode.util (utilcodex needs androidx, which does not run beside the
 * support library): only the members that the app calls.
 */
package com.blankj.utilcode.util;

import android.content.res.Resources;

public final class ConvertUtils {
    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
