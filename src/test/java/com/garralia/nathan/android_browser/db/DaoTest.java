/*
 * Round-trips beans through the app's SQLite DAOs. Each test clears a table, inserts rows, reads
 * them back with findAll and compares, then deletes by key or all at once. The last test fetches
 * the blocked-domain list from BackendStub through HttpUtil and builds RefuseBean objects from the
 * reply's "data" array. It then stores them with RefuseDao, so reply parsing and storage are
 * checked together.
 */
package com.garralia.nathan.android_browser.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.garralia.nathan.android_browser.BackendStub;
import com.garralia.nathan.android_browser.db.dao.BrowserHistoryDao;
import com.garralia.nathan.android_browser.db.dao.CollectionDao;
import com.garralia.nathan.android_browser.db.dao.FileDownLoadedDao;
import com.garralia.nathan.android_browser.db.dao.FileDownLoadingDao;
import com.garralia.nathan.android_browser.db.dao.RefuseDao;
import com.garralia.nathan.android_browser.javaBean.BrowserHistoryBean;
import com.garralia.nathan.android_browser.javaBean.CollectBean;
import com.garralia.nathan.android_browser.javaBean.FileDownLoadedBean;
import com.garralia.nathan.android_browser.javaBean.FileDownLoadingBean;
import com.garralia.nathan.android_browser.javaBean.RefuseBean;
import com.garralia.nathan.android_browser.utils.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Each DAO stores every field of its beans in its own column and reads it back in place. The DAOs
 * are singletons that outlive a test, so each test clears its table first.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    /**
     * One application context serves every DAO singleton, so all the tables live in the same
     * database for the whole run.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void collectionAndHistoryDaosStoreFindAndDelete() {
        CollectionDao bookmarks = CollectionDao.getInstance(mContext);
        BrowserHistoryDao history = BrowserHistoryDao.getInstance(mContext);
        bookmarks.delete();
        history.delete();
        // Every field gets a distinct value, so a column swapped on write or on read changes
        // toString and fails the comparison below.
        CollectBean bookmark = new CollectBean("title", "hide", "view", "src", "tgt", "image", "text", "s1", "t1");
        BrowserHistoryBean page = new BrowserHistoryBean("title", "hide", "http://a.example/", "2019-01-02", "src", "tgt", "s1", "t1");
        bookmarks.insertValue(new ArrayList<>(Arrays.asList(bookmark)));
        history.insertValue(new ArrayList<>(Arrays.asList(page)));
        // Comparing against "[" + bean + "]" proves there is exactly one row and that every field
        // toString shows came back unchanged.
        assertEquals("[" + bookmark + "]", bookmarks.findAll().toString());
        assertEquals("[" + page + "]", history.findAll().toString());
        bookmarks.delete();
        history.delete();
        // Summing both sizes checks that both tables are empty with one assertion.
        assertEquals(0, bookmarks.findAll().size() + history.findAll().size());
    }

    @Test
    public void downloadDaosStoreFindAndDeleteByKey() {
        FileDownLoadingDao loading = FileDownLoadingDao.getInstance(mContext);
        loading.deleteAll();
        loading.insertValue(new ArrayList<>(Arrays.asList(new FileDownLoadingBean("/sd/a.apk", "http://h.example/a.apk"),
                new FileDownLoadingBean("/sd/b.zip", "http://h.example/b.zip"))));
        // FileDownLoadingDao deletes by url, so removing a.apk's url must leave only the b.zip
        // row.
        loading.delete("http://h.example/a.apk");
        FileDownLoadingBean left = loading.findAll().get(0);
        assertEquals(1, loading.findAll().size());
        assertEquals("/sd/b.zip http://h.example/b.zip", left.getPath() + " " + left.getUrl());

        FileDownLoadedDao loaded = FileDownLoadedDao.getInstance(mContext);
        loaded.delete();
        // insertValue is used both with a single bean and with a list, so both forms are covered.
        loaded.insertValue(new FileDownLoadedBean("icon", "/sd/a.apk", "http://h.example/a.apk", "apk", 1536, "a.apk", "2019/01/02"));
        loaded.insertValue(new ArrayList<>(Arrays.asList(new FileDownLoadedBean("i", "/sd/b.zip", "u", "zip", 1, "b.zip", "t"))));
        // FileDownLoadedDao deletes by path, unlike the downloading DAO above, which deletes by
        // url.
        loaded.delete("/sd/b.zip");
        FileDownLoadedBean done = loaded.findAll().get(0);
        assertEquals(1, loaded.findAll().size());
        // The size 1536 is stored as a number and joined into the text, so a size read back wrong
        // shows up here.
        assertEquals("icon /sd/a.apk http://h.example/a.apk apk 1536 a.apk 2019/01/02", done.getImage() + " " + done.getPath()
                + " " + done.getUrl() + " " + done.getType() + " " + done.getSize() + " " + done.getName() + " " + done.getTime());
    }

    @Test
    public void blockedDomainsFromTheBackendAreStoredDecrypted() throws Exception {
        BackendStub.start();
        // A one-element array lets the anonymous callback, which runs on OkHttp's thread, hand the
        // reply back; a local variable captured by the callback could not be reassigned.
        final String[] reply = new String[1];
        HttpUtil.sendOkHttpRequestGetRefuse("0", "android", "2.0", "bh", "n", "p", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply[0] = e.toString();
            }

            @Override
            public void onResponse(Call call, Response response) {
                reply[0] = HttpUtil.response2String(response);
            }
        });
        // Polls for at most 100 × 50 ms = 5 s. If nothing arrives, reply[0] stays null and the
        // JSON parse below fails instead of the test hanging.
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            Thread.sleep(50);
        }
        JSONArray data = new JSONObject(reply[0]).getJSONArray("data");
        ArrayList<RefuseBean> beans = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            beans.add(new RefuseBean(data.getJSONObject(i)));
        }
        RefuseDao dao = RefuseDao.getInstance(mContext);
        dao.delete();
        dao.insertValue(beans);
        ArrayList<RefuseBean> stored = dao.findAll();
        // What the DAO returns must match, field for field, what the RefuseBean constructor took
        // from the JSON.
        assertEquals(beans.toString(), stored.toString());
        // The first stored row must give the plain source and target domains and an rrt of 1.
        assertEquals("http://blocked-news.example/ -> http://news-mirror.example/ 1",
                stored.get(0).getSourcedomain() + " -> " + stored.get(0).getTargetdomain() + " " + stored.get(0).getRrt());
    }
}
