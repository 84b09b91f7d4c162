/*
 * Stand-in for com.yanzhenjie.permission (a permission library that no registry serves): checks
 * the real permission state and calls onSucceed when all are granted, else onFailed.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {
    private final Activity mActivity;
    private int mRequestCode;
    private String[] mPermissions = new String[0];
    private PermissionListener mListener;

    private AndPermission(Activity activity) {
        mActivity = activity;
    }

    public static AndPermission with(Activity activity) {
        return new AndPermission(activity);
    }

    public AndPermission requestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public AndPermission permission(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public AndPermission callback(PermissionListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Unlike the library, which asks the user for any denied permissions before calling back, this
     * stub never shows a prompt and reports the current grant state at once.
     */
    public void start() {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!hasPermission(mActivity, Arrays.asList(permission))) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            mListener.onSucceed(mRequestCode, Arrays.asList(mPermissions));
        } else {
            mListener.onFailed(mRequestCode, denied);
        }
    }

    public static boolean hasPermission(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
