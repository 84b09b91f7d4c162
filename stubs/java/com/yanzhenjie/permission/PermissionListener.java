/*
 * Stand-in for com.yanzhenjie.permission (a permission library that no registry serves): only
 * the members that the app calls.
 */
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionListener {
    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
