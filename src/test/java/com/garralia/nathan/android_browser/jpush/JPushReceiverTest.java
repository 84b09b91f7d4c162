/*
 * Sends JPush's broadcast actions through the application and lets the main looper run, so the
 * receivers declared in the manifest handle them. It then checks their effects: stored
 * preferences, the add_device request that BackendStub recorded, and the activity the receiver
 * started. broadcast() and opened() wrap the send-then-idle order that every check depends on.
 */
package com.garralia.nathan.android_browser.jpush;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garralia.nathan.android_browser.BackendStub;
import com.garralia.nathan.android_browser.activity.BrowserActivity;
import com.garralia.nathan.android_browser.activity.WebViewActivity;
import com.garralia.nathan.android_browser.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** JPush's broadcasts reach the receivers that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        mApp.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so no receiver has run until it is idled.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void registrationStoresTheIdAndAddsTheDevice() throws Exception {
        BackendStub.start();
        // The user id is stored beforehand so that the add_device form can carry it as user_id.
        PrefUtils.putString("id", "7", mApp);
        broadcast(new Intent("cn.jpush.android.intent.REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", "reg-jp"));
        assertEquals("reg-jp", PrefUtils.getString("alias_id", null, mApp));
        Map<String, String> sent = null;
        // The request goes out on another thread, so this polls for up to 5 s. It takes only a
        // recorded add_device whose alias_id is reg-jp, ignoring requests left by other tests. If
        // none turns up, sent stays null and the next line fails.
        for (int i = 0; i < 100 && sent == null; i++) {
            Thread.sleep(50);
            for (Map<String, String> device : BackendStub.received("add_device")) {
                sent = "reg-jp".equals(device.get("alias_id")) ? device : sent;
            }
        }
        assertEquals("ANDROID", sent.get("type"));
        assertEquals("7", sent.get("user_id"));
        assertEquals("zh-cn", sent.get("language"));
    }

    private Intent opened(String extra) {
        broadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", extra));
        // This gives null when the receiver started nothing, and it consumes the intent, so
        // successive calls see only the latest start.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void openedNotificationOpensItsUrl() {
        // An extra with a key and a full url must open WebViewActivity with that url.
        Intent web = opened("{\"key\":\"news\",\"url\":\"https://news.example/1\"}");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.example/1", web.getStringExtra("url"));
        // Without a key, BrowserActivity opens with the url passed on unchanged.
        Intent browser = opened("{\"url\":\"news.example\"}");
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("news.example", browser.getStringExtra("url"));
        // Unparsable JSON and a missing extra must start nothing.
        assertNull(opened("{url"));
        assertNull(opened(null));
    }
}
