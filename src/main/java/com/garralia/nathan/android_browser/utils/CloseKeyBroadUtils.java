/*
 * Hides, toggles or forces the soft keyboard for an activity's EditText through the input method
 * service.
 */
package com.garralia.nathan.android_browser.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CloseKeyBroadUtils {
    //主动关闭键盘
    public static void closeKeyBroad(Activity activity, EditText editText) {
        InputMethodManager manager = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        // Hiding needs the EditText's window token; flag 0 hides the keyboard however it was
        // shown.
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    //主动打开键盘
    public static void openKeyBroad(Activity activity, EditText editText) {
        InputMethodManager manager = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so
        // calling this while the keyboard is open closes it.
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Focus is requested before the window mode is set, so the always-visible keyboard
        // attaches to this EditText.
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
