/*
 * Handles broadcasts from the JPush SDK, choosing a branch by the intent's action string. A
 * registration broadcast saves the registration id in preferences under "alias_id" and then calls
 * NtUtils.addDevices. A received notification only has its title, alert and extras logged. An
 * opened notification has its extras parsed as JSON, and an activity is started with the "url"
 * they carry. Other actions only log or read a value. All of this runs inside one try block, so an
 * exception thrown while handling a broadcast is logged and does not leave onReceive.
 */
package com.garralia.nathan.android_browser.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.garralia.nathan.android_browser.BhApplication;
import com.garralia.nathan.android_browser.activity.BrowserActivity;
import com.garralia.nathan.android_browser.activity.WebViewActivity;
import com.garralia.nathan.android_browser.utils.NtUtils;
import com.garralia.nathan.android_browser.utils.PrefUtils;

import org.json.JSONObject;

/*
 * 自定义接收器
 */
public class BhJPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.e("Chigo", "id==>" + regId);

                // Saved through the application context rather than the receiver's context, and
                // before NtUtils.addDevices is called.
                PrefUtils.putString("alias_id", regId, BhApplication.getmContext());

                NtUtils.addDevices(context);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.e("Chigo", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.e("Chigo", "[MyReceiver] 接收到推送下来的通知");
                // Only logs the notification; nothing is shown or started here.
                receivingNotification(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.e("Chigo", "用户点击打开了通知");
                // The user's tap is the only path in this receiver that starts an activity.
                openNotification(context, bundle);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.e("Chigo", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            }
        } catch (Exception e) {
            Log.e("Chigo", "error==>" + e);
        }

    }

    // 打印通知的标题、内容和 extra 数据
    private void receivingNotification(Context context, Bundle bundle) {
        Log.e("Chigo", " title : " + bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE"));
        Log.e("Chigo", "message : " + bundle.getString("cn.jpush.android.ALERT"));
        Log.e("Chigo", "extras : " + bundle.getString("cn.jpush.android.EXTRA"));
    }

    //打开推送通知
    private void openNotification(Context context, Bundle bundle) {

        // Empty defaults; on a JSON parse failure the method returns before they are used.
        String myValue = "";
        String url = "";

        String extras = bundle.getString("cn.jpush.android.EXTRA");
        try {
            JSONObject extrasJson = new JSONObject(extras);
            // optString yields "" for a missing key, so absent fields give empty strings and throw
            // nothing. The "key" value is only logged.
            myValue = extrasJson.optString("key");
            url = extrasJson.optString("url");
            Log.e("Chigo", "key : " + myValue);
            Log.e("Chigo", "url :" + url);
        } catch (Exception e) {
            Log.e("Chigo", "Unexpected: extras is not a valid json", e);
            // Returning here means a tap whose extras are not valid JSON opens nothing.
            return;
        }
        // Any url starting with "http", https included, opens WebViewActivity. Anything else opens
        // BrowserActivity, including the empty string optString returns for a missing key.
        if (url.startsWith("http") || url.startsWith("https")) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            // 从广播中启动 Activity 需要新任务栈
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("url", url);
            // CLEAR_TOP is added only on this branch: if a BrowserActivity already sits in the
            // target task, the activities above it are finished instead of a new copy being
            // stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }

    }

}
