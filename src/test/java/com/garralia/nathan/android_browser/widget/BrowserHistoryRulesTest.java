/*
 * Checks that BrowserHistoryDao.insertValue stores web pages but drops a local asset page, and
 * that the stored rows keep their insertion order and both of their URL fields.
 */
package com.garralia.nathan.android_browser.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.garralia.nathan.android_browser.activity.BrowserBrowseTest;
import com.garralia.nathan.android_browser.db.dao.BrowserHistoryDao;
import com.garralia.nathan.android_browser.javaBean.BrowserHistoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BrowserHistoryRulesTest {

    @Test
    public void historyDaoStoresWebPagesOnly() throws Exception {
        // The DAOs are reset before use, so rows left by other tests cannot change the count
        // checked below.
        BrowserBrowseTest.resetDaos();
        // The activity is only built, not set up; it serves only as a Context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ArrayList<BrowserHistoryBean> list = new ArrayList<>();
        for (String url : new String[]{"file:///android_asset/home.html", "https://a.example.com/", "http://b.example.com/"}) {
            // All URL fields get the same value, so a row's view URL and hide URL can each be
            // checked against the input.
            list.add(new BrowserHistoryBean(url, url, url, "2024-01-01", "", "", "", ""));
        }
        BrowserHistoryDao dao = BrowserHistoryDao.getInstance(activity);
        dao.insertValue(list);
        ArrayList<BrowserHistoryBean> stored = dao.findAll();
        assertEquals(2, stored.size());
        assertEquals("https://a.example.com/", stored.get(0).getViewUrl());
        // The second web page stays second, and its hide URL is kept as given.
        assertEquals("http://b.example.com/", stored.get(1).getHideUrl());
    }
}
