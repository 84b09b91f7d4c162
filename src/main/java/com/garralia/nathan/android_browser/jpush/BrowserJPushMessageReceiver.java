/*
 * Subclasses the JPush message receiver to observe the results of alias, tag-check, mobile-number
 * and tag operations. Each override first passes the call to the superclass and then logs the
 * alias carried by the JPushMessage, whatever the kind of operation.
 */
package com.garralia.nathan.android_browser.jpush;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

/**
 * 自定义JPush message 接收
 */
public class BrowserJPushMessageReceiver extends JPushMessageReceiver {
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // The superclass runs first, so its handling happens before the log line.
        super.onAliasOperatorResult(context, jPushMessage);
        Log.e("Chigo","onAliasOperatorResult"+jPushMessage.getAlias());

    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
        // Logs getAlias() even though this result is for a tag check.
        Log.e("Chigo","onCheckTagOperatorResult"+jPushMessage.getAlias());
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
        Log.e("Chigo","onMobileNumberOperatorResult"+jPushMessage.getAlias());
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        Log.e("Chigo","onTagOperatorResult"+jPushMessage.getAlias());
    }

}
