package com.garralia.nathan.android_browser.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garralia.nathan.android_browser.db.dao.BrowserHistoryDao;
import com.garralia.nathan.android_browser.db.dao.CollectionDao;
import com.garralia.nathan.android_browser.javaBean.BrowserHistoryBean;
import com.garralia.nathan.android_browser.javaBean.CollectBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each DAO stores every field of its beans in its own column and reads it back in place. The DAOs
 * are singletons that outlive a test, so each test clears its table first.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void collectionDaoStoresFindsAndDeletes() {
        CollectionDao dao = CollectionDao.getInstance(mContext);
        dao.delete();
        CollectBean a = new CollectBean("title", "hide", "view", "src", "tgt", "image", "text", "s1", "t1");
        CollectBean b = new CollectBean("title2", "hide2", "view2", "src2", "tgt2", "image2", "text2", "s2", "t2");
        dao.insertValue(new ArrayList<>(Arrays.asList(a, b)));
        assertEquals(Arrays.asList(a, b).toString(), dao.findAll().toString());
        dao.delete();
        assertEquals(0, dao.findAll().size());
    }

    @Test
    public void browserHistoryDaoStoresFindsAndDeletes() {
        BrowserHistoryDao dao = BrowserHistoryDao.getInstance(mContext);
        dao.delete();
        BrowserHistoryBean a = new BrowserHistoryBean("title", "hide", "http://www.a.example/", "2019-01-02", "src", "tgt", "s1", "t1");
        dao.insertValue(new ArrayList<>(Arrays.asList(a)));
        assertEquals(Arrays.asList(a).toString(), dao.findAll().toString());
        dao.delete();
        assertEquals(0, dao.findAll().size());
    }
}
