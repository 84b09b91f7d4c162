package com.garralia.nathan.android_browser.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.nathan.android_browser.activity.BrowserBrowseTest;
import com.garralia.nathan.android_browser.db.dao.BrowserHistoryDao;
import com.garralia.nathan.android_browser.javaBean.BrowserHistoryBean;
import com.garralia.nathan.android_browser.utils.JsonParserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrowserHistoryRulesTest {

    @Test
    public void historyDaoStoresWebPagesOnly() throws Exception {
        BrowserBrowseTest.resetDaos();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ArrayList<BrowserHistoryBean> list = new ArrayList<>();
        for (String url : new String[]{"file:///android_asset/home.html", "https://a.example.com/", "http://b.example.com/"}) {
            list.add(new BrowserHistoryBean(url, url, url, "2024-01-01", "", "", "", ""));
        }
        BrowserHistoryDao dao = BrowserHistoryDao.getInstance(activity);
        dao.insertValue(list);
        ArrayList<BrowserHistoryBean> stored = dao.findAll();
        assertEquals(2, stored.size());
        assertEquals("https://a.example.com/", stored.get(0).getViewUrl());
        assertEquals("http://b.example.com/", stored.get(1).getHideUrl());
    }

    @Test
    public void iatResultWordsAreJoinedAndABrokenResultKeepsTheWordsBeforeIt() {
        String json = "{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"今天\",\"sc\":0}]},"
                + "{\"cw\":[{\"w\":\"天气\",\"sc\":0},{\"w\":\"添企\",\"sc\":0}]}]}";
        assertEquals("今天天气", JsonParserUtils.parseIatResult(json));
        assertEquals("今天", JsonParserUtils.parseIatResult("{\"ws\":[{\"cw\":[{\"w\":\"今天\"}]},{\"cw\":[]}]}"));
        assertEquals("", JsonParserUtils.parseIatResult("not json"));
    }

    @Test
    public void swipeOpensARowPastHalfItsPaneAndTheFooterStays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final SwipeListView list = new SwipeListView(activity);
        list.setFooterViewCanSwipe(false);
        list.addFooterView(row(activity, list));
        list.setAdapter(new ArrayAdapter<String>(activity, 0, Arrays.asList("a", "b")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row(getContext(), list);
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        int pane = list.getRightViewWidth();
        View first = list.getChildAt(0);
        View footer = list.getChildAt(2);

        swipe(list, first.getTop() + 5, pane * 3 / 4);
        assertEquals(pane, first.getScrollX());
        swipe(list, first.getTop() + 5, -pane / 4);      // back by a quarter: still past half
        assertEquals(pane, first.getScrollX());
        swipe(list, footer.getTop() + 5, pane);          // touching another row closes the open one
        assertEquals(0, first.getScrollX());
        assertEquals(0, footer.getScrollX());
        swipe(list, first.getTop() + 5, pane / 3);
        assertEquals(0, first.getScrollX());
    }

    private static View row(android.content.Context context, SwipeListView list) {
        LinearLayout row = new LinearLayout(context);
        row.addView(new TextView(context), new LinearLayout.LayoutParams(-1, 60));
        row.addView(new TextView(context), new LinearLayout.LayoutParams(list.getRightViewWidth(), 60));
        return row;
    }

    /** A finger drags left by dx (right when negative) at height y and lets go. */
    private static void swipe(SwipeListView list, int y, int dx) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 400 - dx * i / 4f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400 - dx, y, 0));
    }
}
