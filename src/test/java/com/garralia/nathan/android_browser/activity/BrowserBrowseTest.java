/*
 * Robolectric tests of BrowserActivity's browsing paths: typed addresses and search words, the
 * history match popup with its filter and swipe-to-delete rows, back and forward between page
 * history and home, editing the bookmark grid, and the voice search round trip through
 * VoiceActivity. The helpers build the activity with page-load callbacks on, and go() is the
 * single way typed text enters, through the same popup a user sees. Both DAOs are cleared before
 * and after each test, so stored history and bookmarks never carry over. The SpeechRecognizer
 * property is cleared after each test as well.
 */
package com.garralia.nathan.android_browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralia.nathan.android_browser.BhApplication;
import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.db.dao.BrowserHistoryDao;
import com.garralia.nathan.android_browser.db.dao.CollectionDao;
import com.garralia.nathan.android_browser.javaBean.BrowserHistoryBean;
import com.garralia.nathan.android_browser.javaBean.CollectBean;
import com.garralia.nathan.android_browser.utils.PrefUtils;
import com.garralia.nathan.android_browser.widget.HomeView;
import com.garralia.nathan.android_browser.widget.ObservableWebView;
import com.garralia.nathan.android_browser.widget.SwipeListView;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BrowserBrowseTest {

    /**
     * Builds and sets up the activity for the given intent; a url extra makes it open that page at
     * start.
     */
    private BrowserActivity start(Intent intent) {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // the web view calls its client's onPageStarted/onPageFinished for each page from now on
        shadowOf(web(activity)).performSuccessfulPageLoadClientCallbacks();
        return activity;
    }

    private static ObservableWebView web(BrowserActivity activity) {
        return (ObservableWebView) activity.findViewById(R.id.webview_browser_activity);
    }

    private static HomeView home(BrowserActivity activity) {
        return (HomeView) activity.findViewById(R.id.home_view_browser_activity);
    }

    private static String loaded(BrowserActivity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /** Taps the home search field and returns the history match popup that comes up. */
    private static PopupWindow openMatchPop(BrowserActivity activity) {
        // A click on the home search field raises the popup; the popup is read back from the
        // application shadow as the latest one shown.
        home(activity).getmEtInput().performClick();
        PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop;
    }

    /**
     * Types text the way a user does. It first returns to the home page so the search field is on
     * screen, then opens the popup, fills the popup's own input and fires IME_ACTION_GO. Last it
     * idles the looper so queued main-thread work runs before the caller asserts.
     */
    private static void go(BrowserActivity activity, String text) {
        activity.findViewById(R.id.btn_home_browser_activity).performClick();
        EditText input = (EditText) openMatchPop(activity).getContentView().findViewById(R.id.et_input_pop_browser_history_match);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pressBack(BrowserActivity activity) {
        // Both a DOWN and an UP are sent because an activity's back handling acts on the release
        // of a tracked press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static ArrayList<String> popRows(BrowserActivity activity) {
        PopupWindow pop = openMatchPop(activity);
        ListView list = (ListView) pop.getContentView().findViewById(R.id.slv_pop_browser_history_match);
        ArrayList<String> urls = new ArrayList<>();
        // The adapter's count includes footer views, so they are subtracted to leave only history
        // rows, each cast to BrowserHistoryBean.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            urls.add(((BrowserHistoryBean) list.getAdapter().getItem(i)).getViewUrl());
        }
        // Dismissed again so the caller continues from the page rather than from an open popup.
        pop.dismiss();
        return urls;
    }

    /** A finger drags left by dx at height y and lets go. */
    private static void swipe(ListView list, int y, int dx) {
        // All events share the down time t and advance 10 ms per step, so the list sees one
        // continuous 50 ms gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four even steps toward 400 - dx: for dx = 120 the x positions are 370, 340, 310 and
            // 280, and UP lands at 280.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 400 - dx * i / 4f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400 - dx, y, 0));
    }

    /** The DAOs are process singletons: each test gets ones on its own database. */
    public static void resetDaos() throws Exception {
        // Reflection nulls each DAO's static mInstance, so the next getInstance call builds a
        // fresh one. This depends on both classes keeping that exact field name.
        for (Class<?> dao : new Class<?>[]{BrowserHistoryDao.class, CollectionDao.class}) {
            Field instance = dao.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        resetDaos();
    }

    @After
    public void tearDown() throws Exception {
        // The phrase set under this property is what VoiceActivity returns in
        // spokenPhraseComesBackAndIsSearched; clearing it keeps one test's phrase out of the next.
        System.clearProperty(SpeechRecognizer.HEARD);
        resetDaos();
    }

    @Test
    public void typedUrlAndTypedWordOpenTheRightAddress() {
        BrowserActivity activity = start(new Intent());
        go(activity, "   ");     // nothing typed: nothing opens
        assertEquals(null, loaded(activity));
        assertEquals(View.VISIBLE, home(activity).getVisibility());
        go(activity, "www.example.com/news");
        assertEquals("http://www.example.com/news", loaded(activity));
        assertEquals(View.VISIBLE, web(activity).getVisibility());
        assertEquals(View.GONE, home(activity).getVisibility());

        // The banner page that is showing decides which search engine receives text that is not an
        // address.
        home(activity).getmBanner().setCurrentItem(2);   // Sogou's logo
        go(activity, "天气 预报");
        // The words are sent as UTF-8 percent escapes with the space turned into +, the same form
        // URLEncoder produces.
        assertEquals("https://www.sogou.com/web?query=%E5%A4%A9%E6%B0%94+%E9%A2%84%E6%8A%A5", loaded(activity));
    }

    @Test
    public void visitedPagesShowInHistoryPopupAndStayOutInTracelessMode() {
        BrowserActivity activity = start(new Intent());
        go(activity, "https://news.example.org/");
        // The visit is the only history row, and its stored title is the URL itself.
        assertEquals("[https://news.example.org/]", popRows(activity).toString());
        assertEquals("https://news.example.org/", BrowserHistoryDao.getInstance(activity).findAll().get(0).getTitle());

        // Traceless mode is on from here on: the second visit reaches neither the popup nor the
        // database.
        PrefUtils.putBoolean("non-trace", true, BhApplication.getmContext());
        go(activity, "https://secret.example.org/");
        assertEquals("[https://news.example.org/]", popRows(activity).toString());
        assertEquals(1, BrowserHistoryDao.getInstance(activity).findAll().size());
    }

    @Test
    public void tappedHistoryRowOpensAndSwipeDeletionIsStored() {
        BrowserActivity activity = start(new Intent());
        // Two visits leave two history rows, and both match "a" because b.example.com also
        // contains an a.
        go(activity, "a.example.com");
        go(activity, "b.example.com");
        PopupWindow pop = openMatchPop(activity);
        ListView list = (ListView) pop.getContentView().findViewById(R.id.slv_pop_browser_history_match);
        // "a." matches a.example.com alone; a backspace to "a" brings b.example.com back
        EditText input = (EditText) pop.getContentView().findViewById(R.id.et_input_pop_browser_history_match);
        input.setText("a.");
        assertEquals(1, list.getAdapter().getCount());
        input.setText("a");
        assertEquals(2, list.getAdapter().getCount());
        input.setText("");
        // Gives the list a real size so its rows exist as children, with tops to aim the swipes
        // at.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        // a swipe short of half the right pane leaves row 0 closed, one past half opens it
        View first = list.getChildAt(0);
        // The right pane's width sets the threshold. For a pane of 300, a 100 px drag (a third)
        // stays closed, and a 225 px drag (three quarters) passes the 150 px half and opens the
        // row fully.
        int pane = ((SwipeListView) list).getRightViewWidth();
        swipe(list, first.getTop() + 5, pane / 3);
        assertEquals(0, first.getScrollX());
        swipe(list, first.getTop() + 5, pane * 3 / 4);
        assertEquals(pane, first.getScrollX());
        // the right pane of row 0 (a.example.com) deletes it
        first.findViewById(R.id.rl_right).performClick();
        // Laid out again so the children reflect the removed row; child 0 is now b.example.com.
        list.layout(0, 0, 1080, 1600);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pop.isShowing());
        assertEquals("http://b.example.com", loaded(activity));
        ArrayList<BrowserHistoryBean> stored = BrowserHistoryDao.getInstance(activity).findAll();
        // b.example.com was stored once more when it opened again
        assertEquals(2, stored.size());
        assertEquals("http://b.example.com", stored.get(0).getViewUrl());
        assertEquals("http://b.example.com", stored.get(1).getViewUrl());
    }

    @Test
    public void urlExtraOpensAndBackGoesBackInThePageHistoryThenHome() {
        // The url extra opens that page straight away instead of the home view.
        BrowserActivity activity = start(new Intent().putExtra("url", "http://one.example.com/"));
        assertEquals("http://one.example.com/", loaded(activity));
        assertEquals(View.VISIBLE, web(activity).getVisibility());
        // Robolectric's web view keeps the page history that a test gives it
        shadowOf(web(activity)).pushEntryToHistory("http://one.example.com/");
        go(activity, "http://two.example.com/");
        shadowOf(web(activity)).pushEntryToHistory("http://two.example.com/");
        // The bar's back button goes back in the web view while an earlier entry exists.
        activity.findViewById(R.id.btn_back_browser_activity).performClick();
        assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
        assertEquals("http://one.example.com/", web(activity).getUrl());
        // With no earlier entry left, the back key returns to the home page instead of going
        // further back.
        pressBack(activity);
        assertEquals(View.VISIBLE, home(activity).getVisibility());
        assertEquals(View.GONE, web(activity).getVisibility());
        // forward from the home page returns to the page
        activity.findViewById(R.id.btn_forward_browser_activity).performClick();
        assertEquals(View.VISIBLE, web(activity).getVisibility());
        activity.findViewById(R.id.btn_home_browser_activity).performClick();
        // on the home page back leaves the browser
        pressBack(activity);
        // isFinishing shows the activity finished rather than staying on the home page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookmarkTapOpensItAndEditedGridIsStored() {
        // Three bookmarks are stored before the activity starts, so the grid loads them ahead of
        // the add tile.
        ArrayList<CollectBean> marks = new ArrayList<>();
        marks.add(new CollectBean("Maps", "https://maps.example.com/", "https://maps.example.com/", "", "", "", "", "", ""));
        marks.add(new CollectBean("Mail", "https://mail.example.com/", "https://mail.example.com/", "", "", "", "", "", ""));
        marks.add(new CollectBean("News", "https://news.example.com/", "https://news.example.com/", "", "", "", "", "", ""));
        CollectionDao.getInstance(BhApplication.getmContext()).insertValue(marks);
        BrowserActivity activity = start(new Intent());
        android.support.v7.widget.RecyclerView grid = home(activity).getmRecyclerViewCollection();
        // Child 1 is Mail because the grid follows insertion order.
        grid.getChildAt(1).findViewById(R.id.iv_home_view_recyclerview_item).performClick();
        assertEquals("https://mail.example.com/", loaded(activity));

        activity.findViewById(R.id.btn_home_browser_activity).performClick();
        // A long press starts the editing in which the move and the delete below take place.
        grid.getChildAt(0).findViewById(R.id.iv_home_view_recyclerview_item).performLongClick();
        // Measure and layout make the grid create its child views, so findViewByPosition can find
        // the moved cell.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1600);
        // Maps dragged to the last cell, then its delete mark tapped
        home(activity).itemMove(0, 2);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1600);
        grid.getLayoutManager().findViewByPosition(2).findViewById(R.id.iv_delete_home_view_recyclerview_item).performClick();
        // Back while editing ends the edit and stores the grid instead of leaving the browser.
        // Once Maps is moved and deleted, Mail then News remain.
        pressBack(activity);
        assertFalse(activity.isFinishing());
        ArrayList<CollectBean> stored = CollectionDao.getInstance(activity).findAll();
        assertEquals(2, stored.size());
        assertEquals("Mail", stored.get(0).getTitle());
        assertEquals("News", stored.get(1).getTitle());
        // the add tile is back at the end
        assertEquals(3, home(activity).getCollectionList().size());
    }

    @Test
    public void spokenPhraseComesBackAndIsSearched() throws Exception {
        // The phrase set here is what the recognizer reports as heard.
        System.setProperty(SpeechRecognizer.HEARD, "hello world");
        BrowserActivity activity = start(new Intent());
        home(activity).getmBtnVoice().performClick();
        // The voice button starts VoiceActivity for a result; its intent is reused both to build
        // that screen and to deliver the result back.
        Intent voiceIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoiceActivity.class.getName(), voiceIntent.getComponent().getClassName());

        // left with back while listening: the session ends with the screen
        ActivityController<VoiceActivity> left = Robolectric.buildActivity(VoiceActivity.class, voiceIntent).create().start().resume();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Empty content text shows that no phrase arrived after the session ended.
        assertEquals("", ((TextView) left.get().findViewById(R.id.tv_content_voice_activity)).getText().toString());

        ActivityController<VoiceActivity> voice = Robolectric.buildActivity(VoiceActivity.class, voiceIntent).setup();
        // One second of looper time lets recognition finish and the screen close itself with
        // result code 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(voice.get().isFinishing());
        assertEquals(1, shadowOf(voice.get()).getResultCode());
        Intent result = shadowOf(voice.get()).getResultIntent();
        assertEquals("hello world", result.getStringExtra("speechString"));

        home(activity).getmBanner().setCurrentItem(1);   // 360's logo
        // Result code 1 with the speechString extra makes the browser search the phrase on the
        // engine of banner page 1.
        shadowOf(activity).receiveResult(voiceIntent, 1, result);
        assertEquals("https://www.so.com/s?q=hello+world", loaded(activity));
    }

    @Test
    public void nothingHeardKeepsVoiceScreenOpenWithItsHint() {
        // With no HEARD property set, nothing is heard: the screen stays open, shows the
        // not_hear_once hint and keeps the microphone visible.
        VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(voice.isFinishing());
        TextView title = (TextView) voice.findViewById(R.id.tv_title_voice_activity);
        assertEquals(voice.getString(R.string.not_hear_once), title.getText().toString());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.iv_microphone_voice_activity).getVisibility());
    }
}
