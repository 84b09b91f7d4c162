/*
 * Writes, clears and prints the user's fields in PrefUtils, one key per field. Every method takes
 * the Context the preferences are read through.
 */
package com.garralia.nathan.android_browser.utils;

import android.content.Context;

/**
 * 用户信息
 * Kept in PrefUtils under the keys that the screens and the menu header read.
 */
public class UserInfoManager {

    //保存用户信息
    public static void insert(Context context, String id, String username, String profile_photo, String name, String sex, String status, boolean isLogin, String language) {
        // Each field is written with its own put call; isLogin is stored as a boolean and the rest
        // as strings.
        PrefUtils.putString("id", id, context);
        PrefUtils.putString("username", username, context);
        PrefUtils.putString("profile_photo", profile_photo, context);
        PrefUtils.putString("name", name, context);
        PrefUtils.putString("sex", sex, context);
        PrefUtils.putString("status", status, context);
        PrefUtils.putBoolean("isLogin", isLogin, context);
        PrefUtils.putString("language", language, context);
    }

    //清空用户信息
    public static void clear(Context context) {
        // Removes the same string keys that insert writes. token, vpnUserName and vpnUserPassword,
        // which ChangePasswordActivity reads, are not among them and stay stored.
        PrefUtils.remove("id", context);
        PrefUtils.remove("username", context);
        PrefUtils.remove("profile_photo", context);
        PrefUtils.remove("name", context);
        PrefUtils.remove("sex", context);
        PrefUtils.remove("status", context);
        PrefUtils.remove("language", context);
        // isLogin is set to false rather than removed, so afterwards it reads false whatever
        // default a reader passes.
        PrefUtils.putBoolean("isLogin", false, context);
    }

    //打印用户信息
    public static void sysout(Context context) {
        // Prints every field to standard output, showing an empty string or false for a missing
        // key.
        System.out.println("id-->" + PrefUtils.getString("id", "", context));
        System.out.println("username-->" + PrefUtils.getString("username", "", context));
        System.out.println("profile_photo-->" + PrefUtils.getString("profile_photo", "", context));
        System.out.println("name-->" + PrefUtils.getString("name", "", context));
        System.out.println("sex-->" + PrefUtils.getString("sex", "", context));
        System.out.println("status-->" + PrefUtils.getString("status", "", context));
        System.out.println("isLogin-->" + PrefUtils.getBoolean("isLogin", false, context));
        System.out.println("language-->" + PrefUtils.getString("language", "", context));
    }
}
