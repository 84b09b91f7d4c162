/*
 * Exercises RequestCenter against BackendStub. The banner test sets the country that the stub
 * reports for getIpInfo.php and reads which banner page BrowserActivity's HomeView settles on. The
 * white-list test decodes a reply into WhiteListBean. Replies reach the test on other threads
 * through mListener and the main looper, so each check polls with sleep and idle.
 */
package com.garralia.nathan.android_browser.network;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;

import com.garralia.nathan.android_browser.BackendStub;
import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.activity.BrowserActivity;
import com.garralia.nathan.android_browser.javaBean.WhiteListBean;
import com.garralia.nathan.android_browser.widget.HomeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import okhttp.listener.DisposeDataListener;

@RunWith(RobolectricTestRunner.class)
public class RequestCenterTest {

    /**
     * A one-element holder filled by the listener on success or failure; await stops as soon as it
     * is non-null.
     */
    private final Object[] mReply = new Object[1];
    private final DisposeDataListener mListener = new DisposeDataListener() {
        @Override
        public void onSuccess(Object responseObj) {
            mReply[0] = responseObj;
        }

        @Override
        public void onFailure(Object reasonObj) {
            mReply[0] = reasonObj;
        }
    };

    @Before
    public void setUp() {
        BackendStub.start();
    }

    @After
    public void tearDown() {
        // Clears the country so later tests get the stub's default again.
        System.clearProperty("backend.country");
    }

    @Test
    public void homeBannerStandsOnTheCountrysEngine() throws Exception {
        // CN must leave the banner on page 0, and US must move it to page 3.
        assertEquals(0, bannerPageFor("CN"));
        assertEquals(3, bannerPageFor("US"));
    }

    private int bannerPageFor(String country) throws Exception {
        System.setProperty("backend.country", country);
        // Counting beforehand lets a new lookup be told apart from ones sent earlier in the run.
        int asked = BackendStub.received("getIpInfo.php").size();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        HomeView home = (HomeView) activity.findViewById(R.id.home_view_browser_activity);
        ViewPager pager = (ViewPager) home.getmBanner().getChildAt(0);
        // Loops until the page has left 0, or until a new lookup has been seen after at least 10
        // passes, for at most 5 s. For CN the page stays at 0, so it always waits those 10 passes
        // for a late move.
        for (int i = 0; i < 100 && (BackendStub.received("getIpInfo.php").size() == asked || i < 10)
                && pager.getCurrentItem() == 0; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // Building the activity must send exactly one new IP lookup.
        assertEquals(asked + 1, BackendStub.received("getIpInfo.php").size());
        return pager.getCurrentItem();
    }

    @Test
    public void whiteListIsParsedIntoTheBean() throws Exception {
        RequestCenter.requestWhiteList(mListener);
        // A failure reason would land in mReply as well, and the cast then fails.
        WhiteListBean bean = (WhiteListBean) await();
        assertEquals(200, bean.getCode());
        assertEquals(Arrays.asList("https://m.baidu.com/", "https://www.google.com/", "http://m.iqiyi.com/"), bean.getData());
    }

    private Object await() throws InterruptedException {
        // Polls for at most 100 × 50 ms; null comes back if no reply arrived by then.
        for (int i = 0; i < 100 && mReply[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return mReply[0];
    }
}
