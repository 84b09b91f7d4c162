/*
 * Tests the whole string against Android's email pattern; matches() does not accept a match on
 * only part of it.
 */
package com.garralia.nathan.android_browser.utils;

import android.util.Patterns;

public class CheckUtlis {

    //检查邮箱格式
    public static boolean checkEmaile(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
