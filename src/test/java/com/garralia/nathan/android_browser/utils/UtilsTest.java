/*
 * Exercises the app's static helpers under Robolectric, with each test driving one group of them
 * against the simulated Android framework and its shadows. The groups are JSON and preference
 * round trips of history data, text formatting and click throttling, screen and process state,
 * reverse geocoding through a local Geocoder shadow, the default Authenticator, and the soft
 * keyboard and window dimming. Tests share only the application Context. The Authenticator test
 * puts the process-wide default back in a finally block. The click test depends on call order and
 * on real elapsed time.
 */
package com.garralia.nathan.android_browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garralia.nathan.android_browser.javaBean.BrowserHistoryArray;
import com.garralia.nathan.android_browser.javaBean.BrowserHistoryBean;
import com.garralia.nathan.android_browser.widget.ObservableWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * JUnit makes a new test instance for every method, so this Context is read again for each
     * test; preferences and system services are all reached through it.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void historyWrittenByJsonUtilIsReadBackByJson2ArrayList() throws Exception {
        // The second constructor argument is null, so the non-null binder should leave that field
        // out entirely; the check on the JSON below expects no hideUrl key.
        BrowserHistoryBean bean = new BrowserHistoryBean("t", null, "www.a.example", "d1", "s", "g", "1", "2");
        // One day holds a single entry and the other a null list, so the round trip also covers a
        // day with nothing in it.
        ArrayList<BrowserHistoryArray> days = new ArrayList<>(Arrays.asList(
                new BrowserHistoryArray("d1", new ArrayList<>(Collections.singletonList(bean))),
                new BrowserHistoryArray("d2", null)));
        // The whole list of days is serialized in one call, nested beans included, and
        // json2ArrayList must read exactly this shape back.
        String json = JSONUtil.buildNonNullBinder().toJson(days);
        // The JSON itself is the failure message, so a failing run shows what was written.
        assertFalse(json, json.contains("hideUrl"));
        // The round trip is judged by the toString output of both lists, so it compares only what
        // the beans' toString prints.
        assertEquals(days.toString(), JSONUtil.json2ArrayList(json).toString());
        // The viewUrl key carries the third constructor argument.
        assertEquals("www.a.example", JSONUtil.objectToJson(bean).getString("viewUrl"));
        // Text that is not JSON yields an empty list instead of an exception.
        assertEquals(0, JSONUtil.json2ArrayList("not json").size());
    }

    @Test
    public void webViewHistoriesCachedInPrefUtilsAndListsComeBack() {
        // Robolectric's WebView keeps no history of its own: the pages are pushed as if visited
        ObservableWebView first = new ObservableWebView(mContext);
        // pushEntryToHistory adds the URL to the shadow's back/forward list, which is what
        // CacheUtils reads.
        shadowOf(first).pushEntryToHistory("http://a.example/");
        shadowOf(first).pushEntryToHistory("http://b.example/");
        ObservableWebView second = new ObservableWebView(mContext);
        shadowOf(second).pushEntryToHistory("http://c.example/");
        // Each WebView becomes one map from history index to URL, kept in the order of the input
        // list; the second view therefore starts again at index 0.
        ArrayList<ArrayMap<Integer, String>> maps = CacheUtils.save(new ArrayList<>(Arrays.asList(first, second)));
        assertEquals("[{0=http://a.example/, 1=http://b.example/}, {0=http://c.example/}]", maps.toString());
        PrefUtils.saveInfo(mContext, "cache", maps);
        // The maps saved under a key come back equal, keys and URLs included.
        assertEquals(maps, PrefUtils.getInfo(mContext, "cache"));
        // A key that was never written gives an empty list, not null.
        assertEquals(0, PrefUtils.getInfo(mContext, "none").size());

        PrefUtils.saveList(mContext, "list", new ArrayList<>(Arrays.asList("x", "y")));
        assertEquals(Arrays.asList("x", "y"), PrefUtils.getList(mContext, "list"));
        // The same holds for plain lists: an unknown key reads back as empty.
        assertEquals(0, PrefUtils.getList(mContext, "nothing").size());
        // given their class, stored beans come back as beans
        PrefUtils.saveList(mContext, "beans", new ArrayList<>(Collections.singletonList(
                new BrowserHistoryBean("t", null, "www.a.example", "d1", "s", "g", "1", "2"))));
        // Without the class argument the stored elements would not be typed as beans; with it,
        // getViewUrl works on the first element.
        assertEquals("www.a.example", PrefUtils.getList(mContext, "beans", BrowserHistoryBean.class).get(0).getViewUrl());
    }

    @Test
    public void nomalUtilsSizesTypesAndClicks() throws Exception {
        // A negative size prints as zero bytes.
        assertEquals("0B", NomalUtils.getPrintSize(-5));
        // Units step by 1024 with two decimals: 1536 / 1024 = 1.5 gives 1.50KB.
        assertEquals("1.50KB", NomalUtils.getPrintSize(1536));
        // 5 << 20 is exactly 5 × 1024², printed as 5.00MB.
        assertEquals("5.00MB", NomalUtils.getPrintSize(5L << 20));
        assertEquals("3.00GB", NomalUtils.getPrintSize(3L << 30));
        // 1 << 40 is past the gigabyte range, and there is no larger unit, so the error text comes
        // back.
        assertEquals("size: error", NomalUtils.getPrintSize(1L << 40));
        // A download URL yields its extension; an ordinary page yields the empty string.
        assertEquals("apk", NomalUtils.isDownUrl("http://a.example/app.apk"));
        assertEquals("", NomalUtils.isDownUrl("http://a.example/index.html"));
        // Calendar months count from 0, so this is 2 January 2019 at 13:00; the hour is dropped
        // from the output. Both sides use the default time zone.
        assertEquals("2019/01/02", NomalUtils.time2String(new GregorianCalendar(2019, 0, 2, 13, 0).getTimeInMillis()));
        // Robolectric's MimeTypeMap starts empty, so the mapping must be registered before the
        // lookup.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        // With two dots in the name, the type comes from the last extension, png.
        assertEquals("image/png", NomalUtils.getMimeType(new File("a.b.png")));

        // The first click on id 7 passes, and a second one at once is refused.
        assertTrue(NomalUtils.isNotFastClick(7));
        assertFalse(NomalUtils.isNotFastClick(7));
        // A click on another id is not held back by the recent click on 7.
        assertTrue(NomalUtils.isNotFastClick(8));
        // Real time must pass beyond DELAY before the same id is let through again, so this test
        // waits on the wall clock.
        Thread.sleep(NomalUtils.DELAY + 1);
        assertTrue(NomalUtils.isNotFastClick(8));
    }

    @Test
    @Config(qualifiers = "land")
    public void nomalUtilsScreenAndProcessState() {
        // The land qualifier gives the configuration a landscape orientation, so the screen is not
        // vertical.
        assertFalse(NomalUtils.isVerticalScreen(mContext));
        // The process is named after the app's package, so isBackground can match it; pid 1 and a
        // null package list are placeholders.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(
                mContext.getPackageName(), 1, null);
        // A cached importance is what makes the process count as background.
        app.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The shadow ActivityManager reports only this process as running.
        shadowOf((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(app));
        assertTrue(NomalUtils.isBackground(mContext));
    }

    /** Robolectric's Geocoder, with the addresses known near one point. */
    @Implements(Geocoder.class)
    public static class ShenzhenGeocoder {
        /**
         * Replaces Geocoder.getFromLocation only in tests that list this shadow. It returns one
         * address with locality Shenzhen for exactly latitude 22.5 and longitude 114.0 (compared
         * with ==, so only those literal values match), and an empty list anywhere else.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("Shenzhen");
            return latitude == 22.5 && longitude == 114.0 ? Collections.singletonList(address) : Collections.<Address>emptyList();
        }
    }

    /**
     * The shadow is active for this test only.
     */
    @Test
    @Config(shadows = ShenzhenGeocoder.class)
    public void analysisAddressUtilsNamesTheLocality() {
        // The shadow matches only when 22.5 arrives as the latitude, so lonAndLat2Address must
        // pass its first number on as latitude.
        assertEquals("Shenzhen", AnalysisAddressUtils.lonAndLat2Address(mContext, 22.5, 114.0));
        // When no address is found, the result is the empty string rather than null.
        assertEquals("", AnalysisAddressUtils.lonAndLat2Address(mContext, 0, 0));
    }

    @Test
    public void basicAuthenticatorAnswersThePasswordRequest() {
        // setDefault is process-wide, so it affects every later lookup in this JVM until it is
        // reset.
        Authenticator.setDefault(new BasicAuthenticator("user", "secret"));
        try {
            // Asks the installed default for credentials the way a connection does when it gets a
            // basic challenge: host, no address, port 80, protocol, realm and scheme.
            PasswordAuthentication auth = Authenticator.requestPasswordAuthentication(
                    "api.app-backend.example", null, 80, "http", "backend", "basic");
            assertEquals("user", auth.getUserName());
            assertEquals("secret", new String(auth.getPassword()));
        } finally {
            // Removing the default keeps later tests from being answered with these credentials.
            Authenticator.setDefault(null);
        }
    }

    @Test
    public void keyboardOpensAndClosesAndBackgroundDims() {
        // setup() takes the activity through create, start and resume, so its window and
        // attributes exist.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText editText = new EditText(activity);
        activity.setContentView(editText);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Focuses the field and sets the window's soft-input state to always visible.
        CloseKeyBroadUtils.showSoftInputFromWindow(activity, editText);
        assertTrue(editText.hasFocus());
        // softInputMode also carries adjust flags, so only the state bits are compared.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        CloseKeyBroadUtils.openKeyBroad(activity, editText);
        // The shadow InputMethodManager records show and hide calls, so visibility can be checked
        // without a real keyboard.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        CloseKeyBroadUtils.closeKeyBroad(activity, editText);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        BackgroundUtils.backgroundAlpha(0.5f, activity);
        // backgroundAlpha writes the window alpha at once, with no animation.
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0f);
        BackgroundUtils.dimBackground(activity, 1f, 0.7f);
        // dimBackground animates from 1 to 0.7, so 600 ms of main-looper time is advanced for it
        // to reach its end value; the float tolerance absorbs animation rounding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0.7f, activity.getWindow().getAttributes().alpha, 0.001f);
    }
}
