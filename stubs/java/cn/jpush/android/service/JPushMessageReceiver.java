/*
 * Stand-in for cn.jpush.android.service.JPushMessageReceiver (JPush push service, which no
 * registry serves; a plain stand-in): a broadcast receiver that hands the result of an alias, tag,
 * tag check or mobile-number operation to the callback named by the "operation" extra, with the
 * "alias" extra in its JPushMessage.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        JPushMessage message = new JPushMessage(intent.getStringExtra("alias"));
        String operation = String.valueOf(intent.getStringExtra("operation"));
        switch (operation) {
            case "alias":
                onAliasOperatorResult(context, message);
                break;
            case "check_tag":
                onCheckTagOperatorResult(context, message);
                break;
            case "mobile_number":
                onMobileNumberOperatorResult(context, message);
                break;
            case "tag":
                onTagOperatorResult(context, message);
                break;
            default:
                break;
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
