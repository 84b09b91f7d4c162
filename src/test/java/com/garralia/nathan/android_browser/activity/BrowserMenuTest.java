/*
 * Robolectric tests of the bottom menu BrowserActivity opens from its bar. They cover each slot's
 * action, labels and icons that switch with state, and the CollectionAndHistoryActivity the menu
 * leads to. mActivity holds the activity under test; a language change restarts the browser and
 * replaces it, so the helpers always read the current one. Slots are found by label text, and
 * fixed indexes are asserted only where a label must change in place. Results from the bookmarks
 * screen are handed back by hand through returnFrom, and the DAOs are cleared after each test.
 */
package com.garralia.nathan.android_browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralia.nathan.android_browser.BackendStub;
import com.garralia.nathan.android_browser.BhApplication;
import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.db.dao.BrowserHistoryDao;
import com.garralia.nathan.android_browser.db.dao.CollectionDao;
import com.garralia.nathan.android_browser.javaBean.BrowserHistoryBean;
import com.garralia.nathan.android_browser.javaBean.CollectBean;
import com.garralia.nathan.android_browser.utils.PrefUtils;
import com.garralia.nathan.android_browser.widget.HomeView;
import com.garralia.nathan.android_browser.widget.ObservableWebView;
import com.weigan.loopview.LoopView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BrowserMenuTest {
    /**
     * A page with a path: share text must end with it, and a bookmark of it stores it as both
     * title and URL.
     */
    private static final String PAGE = "https://example.org/news";

    /**
     * Set by start() and replaced by pickNextLanguage(); every helper reads it, so start() must
     * run first.
     */
    private BrowserActivity mActivity;

    private BrowserActivity start() {
        // visible() also puts the activity's window on screen, unlike the build used in the browse
        // tests.
        mActivity = Robolectric.buildActivity(BrowserActivity.class).setup().visible().get();
        shadowOf(web()).performSuccessfulPageLoadClientCallbacks();
        return mActivity;
    }

    private ObservableWebView web() {
        return (ObservableWebView) mActivity.findViewById(R.id.webview_browser_activity);
    }

    private HomeView home() {
        return (HomeView) mActivity.findViewById(R.id.home_view_browser_activity);
    }

    /** Taps the bar's menu button and returns the menu's popup. */
    private PopupWindow openMenu() {
        mActivity.findViewById(R.id.btn_menu_browser_activity).performClick();
        // Idled before the popup is read so the popup and its grid are built.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(mActivity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }

    /** The labels of the menu's ten slots, in order. */
    private static ArrayList<String> labels(PopupWindow menu) {
        // Idles first so the grid's children show the latest labels, then reads them in child
        // order.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) menu.getContentView().findViewById(R.id.recyclerview_browser_pop_bottom_memu);
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_text_item_pop_bottom_memu)).getText().toString());
        }
        return labels;
    }

    private static void tap(PopupWindow menu, String label) {
        RecyclerView grid = (RecyclerView) menu.getContentView().findViewById(R.id.recyclerview_browser_pop_bottom_memu);
        // The slot is found by its label, so the test does not depend on grid order; a missing
        // label fails with the labels actually shown.
        int slot = labels(menu).indexOf(label);
        assertTrue(label + " not in " + labels(menu), slot >= 0);
        grid.getChildAt(slot).findViewById(R.id.iv_icon_item_pop_bottom_memu).performClick();
        // Idling after the click lets the menu close or redraw before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String str(int id) {
        return mActivity.getString(id);
    }

    /** Builds the CollectionAndHistoryActivity that the browser started. */
    private CollectionAndHistoryActivity followToCollectionScreen() {
        // Takes the next intent the browser started and checks that it targets the
        // bookmarks/history screen before building that screen from it.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CollectionAndHistoryActivity.class.getName(), intent.getComponent().getClassName());
        CollectionAndHistoryActivity screen = Robolectric.buildActivity(CollectionAndHistoryActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Hands the finished screen's result back to the browser. */
    private void returnFrom(Activity screen) {
        assertTrue(screen.isFinishing());
        // The screen's own intent is passed as the request, with the result code and data the
        // screen set before it finished.
        shadowOf(mActivity).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Titles on the home grid; the add tile's is empty. */
    private ArrayList<String> gridTitles() {
        ArrayList<String> titles = new ArrayList<>();
        // The list includes the add tile, whose title is empty, so a grid with no bookmarks reads
        // as [""].
        for (CollectBean bean : home().getCollectionList()) {
            titles.add(bean.getTitle());
        }
        return titles;
    }

    private static int iconRes(PopupWindow menu, int slot) {
        RecyclerView grid = (RecyclerView) menu.getContentView().findViewById(R.id.recyclerview_browser_pop_bottom_memu);
        // Reads the resource id the icon's background drawable was created from, which tells which
        // icon a slot shows.
        return shadowOf(grid.getChildAt(slot).findViewById(R.id.iv_icon_item_pop_bottom_memu).getBackground()).getCreatedFromResId();
    }

    private static int colorOf(View view) {
        // Expects a plain ColorDrawable background; any other drawable type throws on the cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void refreshRotateTracelessShareAndCancelDoWhatTheirLabelsSay() {
        // Loading a page gives page-based slots such as refresh and share something to act on.
        start().loadUrl(PAGE);
        PopupWindow menu = openMenu();
        tap(menu, str(R.string.refresh));
        assertFalse(menu.isShowing());
        // Refresh closes the menu and reloads the web view exactly once.
        assertEquals(1, shadowOf(web()).getReloadInvocations());

        menu = openMenu();
        tap(menu, str(R.string.allow_rotating_screen));
        // Slot 3 toggles between sensor-driven rotation and a portrait lock, and swaps its icon
        // each time.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, mActivity.getRequestedOrientation());
        assertEquals(R.drawable.rotatescreen, iconRes(menu, 3));
        tap(menu, str(R.string.allow_rotating_screen));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        assertEquals(R.drawable.rotatescreen_disable, iconRes(menu, 3));

        tap(menu, str(R.string.traceless_mode));
        // Traceless mode is the stored non-trace preference; slot 6's label flips to name the mode
        // a tap would switch to.
        assertTrue(PrefUtils.getBoolean("non-trace", false, mActivity));
        assertEquals(str(R.string.normal_mode), labels(menu).get(6));
        tap(menu, str(R.string.normal_mode));
        assertFalse(PrefUtils.getBoolean("non-trace", false, mActivity));
        assertEquals(str(R.string.traceless_mode), labels(menu).get(6));

        tap(menu, str(R.string.share));
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND intent in a chooser, and its text ends with the page URL.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(PAGE));

        tap(openMenu(), str(R.string.download_manager));
        assertEquals(FileDownloaderActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

        menu = openMenu();
        // The cancel button closes the menu without any slot action.
        menu.getContentView().findViewById(R.id.btn_cancel_browser_pop_bottom_memu).performClick();
        assertFalse(menu.isShowing());
    }

    @Test
    public void bookmarkAddedFromMenuShowsOnGridAndInScreenAndDeletingThereRemovesIt() {
        start().loadUrl(PAGE);
        PopupWindow menu = openMenu();
        // Once the page is bookmarked, slot 0 offers the opposite action.
        tap(menu, str(R.string.add_bookmark));
        assertEquals(str(R.string.uncollect), labels(menu).get(0));
        menu.dismiss();
        mActivity.findViewById(R.id.btn_home_browser_activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's web view gives the url as the page's title
        assertEquals(Arrays.asList(PAGE, ""), gridTitles());

        // the grid's add tile opens the bookmarks screen
        RecyclerView grid = home().getmRecyclerViewCollection();
        // With one bookmark stored, the add tile is child 1.
        grid.getChildAt(1).findViewById(R.id.iv_home_view_recyclerview_item).performClick();
        CollectionAndHistoryActivity screen = followToCollectionScreen();
        ListView list = (ListView) screen.findViewById(R.id.lv_collection_fragment);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(PAGE, ((TextView) list.getChildAt(0).findViewById(R.id.tv_url_item_collection)).getText().toString());

        // In edit mode a row tap selects the row instead of opening it, and delete removes the
        // selection.
        screen.findViewById(R.id.btn_edit_collection_fragment).performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen.findViewById(R.id.btn_delete_collection_fragment).performClick();
        assertEquals(0, list.getAdapter().getCount());
        // The finish text closes the screen with a result; once returnFrom hands it back, the grid
        // reloads from storage.
        screen.findViewById(R.id.tv_finish_history_collection).performClick();
        returnFrom(screen);
        assertEquals(Arrays.asList(""), gridTitles());
        assertTrue(CollectionDao.getInstance(mActivity).findAll().isEmpty());
    }

    @Test
    public void deletionsInScreenReachGridAndHistoryPopupAndATappedEntryOpens() throws Exception {
        ArrayList<CollectBean> seed = new ArrayList<>();
        seed.add(new CollectBean("A", "https://a.example/", "https://a.example/", "", "", "", "A", "", ""));
        seed.add(new CollectBean("B", "https://b.example/", "https://b.example/", "", "", "", "B", "", ""));
        CollectionDao.getInstance(BhApplication.getmContext()).insertValue(seed);
        // Three loads give three history entries, two of them the same page b.
        start().loadUrl("https://example.org/a");
        mActivity.loadUrl("https://example.org/b");
        mActivity.loadUrl("https://example.org/b");
        // The combined slot's label is the two strings joined by a slash, as the menu shows it.
        tap(openMenu(), str(R.string.bookmark) + "/" + str(R.string.history));
        CollectionAndHistoryActivity screen = followToCollectionScreen();
        // history: the two same entries after the first deleted
        screen.findViewById(R.id.tv_history_history_collection).performClick();
        ListView dates = (ListView) screen.findViewById(R.id.lv_browser_history_fragment);
        // The outer list's first row holds a nested list with the individual entries.
        ListView entries = (ListView) dates.getChildAt(0).findViewById(R.id.lv_view_item_nest_list);
        assertEquals(3, entries.getAdapter().getCount());
        screen.findViewById(R.id.btn_edit_browser_history_fragment).performClick();
        entries.performItemClick(entries.getChildAt(1), 1, 0);
        entries.performItemClick(entries.getChildAt(2), 2, 0);
        screen.findViewById(R.id.btn_delete_browser_history_fragment).performClick();
        Thread.sleep(1000);   // the screen stores the history on a thread of its own
        // bookmarks: the first of two deleted, the other tapped
        screen.findViewById(R.id.tv_collection_history_collection).performClick();
        ListView list = (ListView) screen.findViewById(R.id.lv_collection_fragment);
        screen.findViewById(R.id.btn_edit_collection_fragment).performClick();
        // After the first bookmark is deleted, child 0 is B; this tap opens it and closes the
        // screen with a result.
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen.findViewById(R.id.btn_delete_collection_fragment).performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        returnFrom(screen);
        shadowOf(Looper.getMainLooper()).idle();
        // The tapped bookmark's URL loads once the result is handed back.
        assertEquals("https://b.example/", shadowOf(web()).getLastLoadedUrl());
        assertEquals(Arrays.asList("B", ""), gridTitles());

        // the popup lists what is left plus the page just opened, and closing it stores that
        home().getmEtInput().performClick();
        PopupWindow pop = shadowOf(mActivity.getApplication()).getLatestPopupWindow();
        ListView rows = (ListView) pop.getContentView().findViewById(R.id.slv_pop_browser_history_match);
        // Two rows remain: example.org/a, left after the deletes, and b.example, the bookmark just
        // opened.
        assertEquals(2, rows.getAdapter().getCount() - rows.getFooterViewsCount());
        pop.dismiss();
        ArrayList<String> stored = new ArrayList<>();
        for (BrowserHistoryBean bean : BrowserHistoryDao.getInstance(mActivity).findAll()) {
            stored.add(bean.getViewUrl());
        }
        // The remaining visit comes first, then the page just opened.
        assertEquals(Arrays.asList("https://example.org/a", "https://b.example/"), stored);
    }

    @Test
    public void nightModeRepaintsHomeAndMenuAndDimsWindow() {
        start();
        PopupWindow menu = openMenu();
        View grid = menu.getContentView().findViewById(R.id.recyclerview_browser_pop_bottom_memu);
        // Night mode keeps the menu open and repaints it in place, so the grid view fetched
        // earlier is still the one checked.
        tap(menu, str(R.string.night_mode));
        assertTrue(menu.isShowing());
        assertTrue(PrefUtils.getBoolean("nightMode", false, mActivity));
        // Night mode stores nightMode and sets the window brightness to 0.001. Turning it off sets
        // brightness below zero, which on Android leaves brightness to the system default.
        assertEquals(0.001f, mActivity.getWindow().getAttributes().screenBrightness, 0);
        assertEquals(Color.parseColor("#252525"), colorOf(home().findViewById(R.id.ll_root_home)));
        assertEquals(Color.parseColor("#363636"), colorOf(grid));

        tap(menu, str(R.string.night_mode));
        assertFalse(PrefUtils.getBoolean("nightMode", false, mActivity));
        assertTrue(mActivity.getWindow().getAttributes().screenBrightness < 0);
        assertEquals(Color.WHITE, colorOf(home().findViewById(R.id.ll_root_home)));
        assertEquals(Color.parseColor("#f8f8f8"), colorOf(grid));
    }

    @Test
    public void choosingEnglishThenThaiRestartsIntoBrowserInEach() {
        start();
        // String resources start in Chinese. Each pickNextLanguage moves the wheel one row down
        // and restarts the browser.
        assertEquals("夜间模式", str(R.string.night_mode));
        pickNextLanguage();
        assertEquals("Night mode", str(R.string.night_mode));
        pickNextLanguage();
        // Slot 1 is night mode, read from the restarted activity's menu.
        assertEquals("โหมดกลางคืน", labels(openMenu()).get(1));
    }

    /** Turns the language wheel one row down from the current language, presses OK and follows the restart. */
    private void pickNextLanguage() {
        // The language slot opens a second popup that holds a LoopView wheel.
        tap(openMenu(), str(R.string.language_setting));
        PopupWindow picker = shadowOf(mActivity.getApplication()).getLatestPopupWindow();
        LoopView wheel = (LoopView) picker.getContentView().findViewById(R.id.loopview_language);
        // drag the wheel up by one row: 简体中文 -> English -> ภาษาไทย
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten steps 100 ms apart, each 3.5 px higher, raise the finger 35 px, from y 100 to
            // 65; the wheel takes this drag as one row.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 10, 100 - i * 3.5f, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 10, 65, 0));
        // A second of looper time lets the wheel settle on the new row before OK reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        picker.getContentView().findViewById(R.id.btn_ok_pop_language).performClick();

        // OK starts a fresh BrowserActivity from the application; the test builds it and makes it
        // the current mActivity.
        Intent restart = shadowOf(mActivity.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), restart.getComponent().getClassName());
        mActivity = Robolectric.buildActivity(BrowserActivity.class, restart).setup().visible().get();
    }

    @Test
    public void slotsKeepTheirStateAcrossAThemeSwitch() {
        // Traceless mode is stored before start, so the menu opens with slot 6 already showing
        // normal_mode.
        PrefUtils.putBoolean("non-trace", true, BhApplication.getmContext());
        start().loadUrl(PAGE);
        PopupWindow menu = openMenu();
        tap(menu, str(R.string.add_bookmark));
        assertEquals(str(R.string.normal_mode), labels(menu).get(6));
        // The theme switch repaints the menu, and the bookmark and traceless slots must keep their
        // labels through it.
        tap(menu, str(R.string.night_mode));
        ArrayList<String> labels = labels(menu);
        assertEquals(str(R.string.uncollect), labels.get(0));
        assertEquals(str(R.string.normal_mode), labels.get(6));
        tap(menu, str(R.string.normal_mode));
        assertEquals(str(R.string.traceless_mode), labels(menu).get(6));
    }

    @Test
    public void bookmarkSlotFollowsTheStoredBookmarks() {
        start();
        // on the home page there is no page to bookmark
        PopupWindow menu = openMenu();
        // With no page loaded, add_bookmark stores nothing.
        tap(menu, str(R.string.add_bookmark));
        assertTrue(CollectionDao.getInstance(mActivity).findAll().isEmpty());
        menu.dismiss();

        mActivity.loadUrl(PAGE);
        menu = openMenu();
        tap(menu, str(R.string.add_bookmark));
        assertEquals(1, CollectionDao.getInstance(mActivity).findAll().size());
        // removing the only bookmark empties the grid and turns the slot back
        tap(menu, str(R.string.uncollect));
        assertEquals(str(R.string.add_bookmark), labels(menu).get(0));
        assertEquals(Arrays.asList(""), gridTitles());
        assertTrue(CollectionDao.getInstance(mActivity).findAll().isEmpty());
    }

    @Test
    public void touchAboveThePanelClosesTheMenuAndOnItKeepsIt() {
        start();
        PopupWindow menu = openMenu();
        View content = menu.getContentView();
        // The panel starts below the popup's top, so a touch 5 px above its edge falls on the
        // popup's own area outside the panel.
        int top = content.findViewById(R.id.ll_pop_layout_browser_pop_bottom_memu).getTop();
        assertTrue(top > 0);
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, top + 5, 0));
        assertTrue(menu.isShowing());
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, top - 5, 0));
        assertFalse(menu.isShowing());
    }

    @Test
    public void deletingBookmarksWhenLoggedInUploadsTheRest() throws Exception {
        // BackendStub records requests by name for received() to read. The login flag and user id
        // 7 make the screen upload the bookmark list after a delete.
        BackendStub.start();
        PrefUtils.putBoolean("isLogin", true, BhApplication.getmContext());
        PrefUtils.putString("id", "7", BhApplication.getmContext());
        ArrayList<CollectBean> seed = new ArrayList<>();
        seed.add(new CollectBean("A", "https://a.example/", "https://a.example/", "", "", "", "A", "", ""));
        seed.add(new CollectBean("B", "https://b.example/", "https://b.example/", "", "", "", "B", "", ""));
        CollectionDao.getInstance(BhApplication.getmContext()).insertValue(seed);
        start();
        tap(openMenu(), str(R.string.bookmark) + "/" + str(R.string.history));
        CollectionAndHistoryActivity screen = followToCollectionScreen();
        ListView list = (ListView) screen.findViewById(R.id.lv_collection_fragment);
        screen.findViewById(R.id.btn_edit_collection_fragment).performClick();
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen.findViewById(R.id.btn_delete_collection_fragment).performClick();
        // The upload has not finished when the click returns, so this polls up to 50 times, 100 ms
        // apart (about 5 s), for the first update_bar request.
        for (int i = 0; i < 50 && BackendStub.received("update_bar").isEmpty(); i++) {
            Thread.sleep(100);
        }
        String uploaded = BackendStub.received("update_bar").get(0).get("bar_list");
        // bar_list must hold the kept bookmark and not the deleted one.
        assertTrue(uploaded, uploaded.contains("https://b.example/") && !uploaded.contains("https://a.example/"));
        // Clears the recorded requests so later tests start with none.
        BackendStub.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Reuses the browse tests' reset so the next test builds its DAOs afresh.
        BrowserBrowseTest.resetDaos();
    }
}
