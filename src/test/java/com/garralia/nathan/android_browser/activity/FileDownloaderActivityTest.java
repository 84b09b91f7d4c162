/*
 * Runs the app's download flow end to end against a local HTTP server that serves a 300000-byte
 * body, and checks the downloading list, pause and resume, the downloaded-type grid,
 * FileListActivity and FileAttributeActivity. setUp resets the app's singletons, empties
 * Constant.FILEPATH and starts the server; each test then types an address into BrowserActivity
 * through open(...) and watches the rows and files with waitFor. The server writes half of each
 * response, then blocks on mGate when a test has set it, so a test can see a download part-done,
 * act on it and then release the rest. tearDown always releases the gate before stopping the
 * server.
 */
package com.garralia.nathan.android_browser.activity;

import static com.garralia.nathan.android_browser.activity.AccountTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.db.dao.FileDownLoadedDao;
import com.garralia.nathan.android_browser.db.dao.FileDownLoadingDao;
import com.garralia.nathan.android_browser.javaBean.FileDownLoadingBean;
import com.garralia.nathan.android_browser.utils.Constant;
import com.garralia.nathan.android_browser.utils.FiledownloadManager;
import com.garralia.nathan.android_browser.utils.NomalUtils;
import com.garralia.nathan.android_browser.widget.HomeView;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Downloads from a file server on 127.0.0.1: the downloading list, pause, the downloaded types,
 * FileListActivity and FileAttributeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderActivityTest {
    /**
     * Filled in setUp with the letters a to z repeated; 300000 / 1024 = 292.97 KB, the size every
     * screen is expected to show.
     */
    private static final byte[] BODY = new byte[300000];
    /**
     * Bound to an ephemeral port, so mBase carries whatever port was picked.
     */
    private HttpServer mServer;
    private String mBase;
    /** While set, the server sends half of a file and waits for it before the rest. */
    private volatile CountDownLatch mGate;
    /**
     * Created by the first open(...) and reused, so later opens in the same test type into the
     * same browser.
     */
    private BrowserActivity mBrowser;

    @Before
    public void setUp() throws Exception {
        // Done before anything else so the DAOs and download manager of the previous test are not
        // reused with a stale context.
        restart();
        // Only the entries directly in the folder are deleted, so finished files, .temp parts and
        // numbered copies from earlier tests cannot affect name numbering.
        File[] old = new File(Constant.FILEPATH).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) ('a' + i % 26);
        }
        // Port 0 lets the system pick a free port, and backlog 0 takes the default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so one response held at the gate does
        // not block other requests, such as the 404 or a resume.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", exchange -> {
            // Any path under /missing gets a 404 with length -1, meaning no body, which the app
            // must report as a failed download.
            if (exchange.getRequestURI().getPath().startsWith("/missing")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Only the digits of the Range header are kept as the start offset: "bytes=150000-"
            // gives 150000, and the reply is then a 206 with length 150000.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // For from = 0, half = 150000; for from = 150000, half = 225000, so a resumed
                // download is also split.
                int half = from + (BODY.length - from) / 2;
                out.write(BODY, from, half - from);
                // The flush pushes the first half to the client now, so the app can show progress
                // above 0 and below the total while the handler waits.
                out.flush();
                // Read once into a local, so a test setting mGate to null mid-response cannot
                // cause a null dereference here.
                CountDownLatch gate = mGate;
                if (gate != null) {
                    // Bounded wait: if a test never counts down, the rest is still sent after 20
                    // seconds.
                    gate.await(20, TimeUnit.SECONDS);
                }
                out.write(BODY, half, BODY.length - half);
            } catch (Exception e) {
                // the app paused and hung up
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/files/";
    }

    @After
    public void tearDown() {
        // Releases any handler still held, so stop(0) does not leave a thread waiting.
        if (mGate != null) {
            mGate.countDown();
        }
        mServer.stop(0);
    }

    @Test
    public void openingFileAddressDownloadsItWithProgress() throws Exception {
        // Set before the request, so the first half is sent and the rest is held until the
        // countDown below.
        mGate = new CountDownLatch(1);
        List<BaseDownloadTask> started = new ArrayList<>();
        // The manager's start callback records each task it begins, which shows the address went
        // to the downloads even before any screen exists.
        FiledownloadManager.getInstance(app()).setOnStartCallBackListener(started::add);
        open(mBase + "notes.txt");
        // handed to the downloads, not shown
        assertEquals(View.VISIBLE, mBrowser.findViewById(R.id.home_view_browser_activity).getVisibility());
        // No URL was ever loaded into the WebView, so the address was not shown as a page.
        assertNull(shadowOf((WebView) mBrowser.findViewById(R.id.webview_browser_activity)).getLastLoadedUrl());
        waitFor(() -> started.size() == 1);
        ListView list = downloadingList(startDownloader());
        // The child count is checked first, because progress(...) reads child 0 and would fail on
        // an empty list.
        waitFor(() -> list.getChildCount() == 1 && progress(list).getProgress() > 0);
        assertEquals("notes.txt", rowText(list, R.id.tv_name_filedownloading_item));
        assertEquals(BODY.length, progress(list).getMax());
        // Still below the total because the gate holds back the second half.
        assertTrue(progress(list).getProgress() < BODY.length);
        assertTrue(rowText(list, R.id.tv_size_filedownloading_item).endsWith("/292.97KB"));

        // Releasing the gate lets the download finish, after which its row must leave the
        // downloading list.
        mGate.countDown();
        waitFor(() -> list.getChildCount() == 0);
        assertArrayEquals(BODY, Files.readAllBytes(new File(Constant.FILEPATH + "notes.txt").toPath()));
    }

    @Test
    public void finishedFileShowsUnderItsTypeInTheListAndItsDetailsOpenIt() throws Exception {
        open(mBase + "notes.txt");
        FileDownloaderActivity downloader = startDownloader();
        // The downloading list being empty shows the finished download is no longer counted as in
        // progress.
        waitFor(() -> new File(Constant.FILEPATH + "notes.txt").exists() && downloadingList(downloader).getChildCount() == 0);

        downloader.findViewById(R.id.tv_downloaded_file_down_loader_activity).performClick();
        AdapterView<?> types = downloader.findViewById(R.id.gridview_filedownloaded_fragment);
        // Tile 1 must show one item of 292.97KB, and tile 0 must show none.
        waitFor(() -> "共1项,292.97KB".equals(text(types.getChildAt(1), R.id.tv_size_item_filedownloaded_type)));
        assertEquals("文档", text(types.getChildAt(1), R.id.tv_type_item_filedownloaded_type));
        assertEquals("共0项,0B", text(types.getChildAt(0), R.id.tv_size_item_filedownloaded_type));
        // the page's view made again, as a pager does: still the four tiles
        Fragment page = downloader.getSupportFragmentManager().getFragments().get(1);
        // Detaching and attaching rebuilds the page's view on the same fragment, so a grid that
        // appended its tiles again would now hold more than four.
        downloader.getSupportFragmentManager().beginTransaction().detach(page).attach(page).commitNow();
        downloader.findViewById(R.id.tv_downloaded_file_down_loader_activity).performClick();
        AdapterView<?> again = downloader.findViewById(R.id.gridview_filedownloaded_fragment);
        // Lets the rebuilt grid load its data before waitFor polls it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> "共1项,292.97KB".equals(text(again.getChildAt(1), R.id.tv_size_item_filedownloaded_type)));
        assertEquals(4, again.getCount());

        // Clicks through the first grid, which is still the one that started the activity, so the
        // next started intent is the file list for that type.
        types.performItemClick(types.getChildAt(1), 1, 0);
        FileListActivity fileList = Robolectric.buildActivity(FileListActivity.class,
                shadowOf(downloader).getNextStartedActivity()).setup().get();
        ListView files = fileList.findViewById(R.id.listview_file_list_activity);
        // Lets the list's adapter fill its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("文档", text(fileList.getWindow().getDecorView(), R.id.tv_title_file_list_activity));
        assertEquals("notes.txt", rowText(files, R.id.tv_name_file_item));
        assertEquals("292.97KB", rowText(files, R.id.tv_size_file_item));

        tapRow(files);
        FileAttributeActivity details = Robolectric.buildActivity(FileAttributeActivity.class,
                shadowOf(fileList).getNextStartedActivity()).setup().get();
        assertEquals("txt", text(details.getWindow().getDecorView(), R.id.tv_type_file_attribute_activity));
        assertEquals(mBase + "notes.txt", text(details.getWindow().getDecorView(), R.id.tv_url_file_attribute_activity));
        // Read permission alone is enough to open a file, unlike deleting.
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        details.findViewById(R.id.tv_open_file_attribute_activity).performClick();
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is handed over as a file URI with its MIME type taken from the .txt extension.
        assertEquals(Uri.fromFile(new File(Constant.FILEPATH + "notes.txt")), view.getData());
        assertEquals("text/plain", view.getType());
        // no app for the type: told so, and the screen stays
        shadowOf(details.getApplication()).checkActivities(true);
        details.findViewById(R.id.tv_open_file_attribute_activity).performClick();
        assertEquals("打开失败，没有可以打开此文件的应用", ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());
    }

    @Test
    public void deletingInTheFileListRemovesEntryAndFile() throws Exception {
        open(mBase + "photo.png");
        File file = new File(Constant.FILEPATH + "photo.png");
        // Both the file and the downloaded record are awaited, since the list below is built from
        // the DAO.
        waitFor(() -> file.exists() && FileDownLoadedDao.getInstance(app()).findAll().size() == 1);
        Intent intent = new Intent(app(), FileListActivity.class)
                .putExtra("type", "图片")
                .putExtra("fileList", FileDownLoadedDao.getInstance(app()).findAll());
        FileListActivity fileList = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        ListView files = fileList.findViewById(R.id.listview_file_list_activity);
        shadowOf(Looper.getMainLooper()).idle();

        fileList.findViewById(R.id.tv_edit_file_list_activity).performClick();
        tapRow(files);
        TextView delete = fileList.findViewById(R.id.tv_delete_file_list_activity);
        // After one row is selected in edit mode, the delete button shows the count, here 1.
        assertEquals("删除" + 1, delete.getText().toString());
        shadowOf(fileList.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        delete.performClick();
        // reading alone does not allow removing the file
        assertEquals("删除失败，请前往系统设置开启读写权限", ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());
        // With write permission added, the same click now deletes the file, its row and its
        // record.
        shadowOf(fileList.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        delete.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, files.getAdapter().getCount());
        assertFalse(file.exists());
        assertTrue(FileDownLoadedDao.getInstance(app()).findAll().isEmpty());
    }

    @Test
    public void secondDownloadOfTheSameAddressIsToldItIsInTheList() throws Exception {
        open(mBase + "notes.txt");
        // the same address again, as a link in a page
        WebView web = mBrowser.findViewById(R.id.webview_browser_activity);
        // Returning true means the WebView does not load the address itself; the app handles it
        // and reports the download as already listed.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mBase + "notes.txt"));
        assertEquals("已在下载列表中", ShadowToast.getTextOfLatestToast());
        // Still one task: the second request did not start another.
        assertEquals(1, FiledownloadManager.getInstance(app()).getTasks().size());
        waitFor(() -> FiledownloadManager.getInstance(app()).getTasks().isEmpty());
        // Once the single task is done, no numbered copy exists, which proves the address was
        // downloaded only once.
        assertFalse(new File(Constant.FILEPATH + "notes(1).txt").exists());
    }

    // ---- download rules: names, failures, restart, deletion ----

    @Test
    public void aTakenNameGetsANumberAndAFailedAddressShowsFailed() throws Exception {
        File dir = new File(Constant.FILEPATH);
        dir.mkdirs();
        // A one-byte file already holds the name, so the downloaded copy must be saved as
        // notes(1).txt and leave this one untouched.
        Files.write(new File(dir, "notes.txt").toPath(), new byte[]{1});
        open(mBase + "notes.txt");
        // Built without mBase's /files/ part so the path starts with /missing and gets the 404.
        open("http://127.0.0.1:" + mServer.getAddress().getPort() + "/missing.zip");
        ListView list = downloadingList(startDownloader());
        // One row left means the finished notes row is gone and the failed row stays, showing the
        // failure in its speed field.
        waitFor(() -> new File(dir, "notes(1).txt").exists() && list.getChildCount() == 1
                && "下载失败".equals(rowText(list, R.id.tv_speed_filedowning_item)));
        assertEquals("missing.zip", rowText(list, R.id.tv_name_filedownloading_item));
        assertEquals(1, new File(dir, "notes.txt").length());
        // A failed download leaves no file under its name.
        assertFalse(new File(dir, "missing.zip").exists());
    }

    @Test
    public void unfinishedDownloadComesBackPausedAfterRestartAndGoesOn() throws Exception {
        mGate = new CountDownLatch(1);
        open(mBase + "notes.txt");
        // Waits until the first half has reached the .temp part, so the pause comes mid-download.
        waitFor(() -> new File(Constant.FILEPATH + "notes.txt.temp").length() > 0);
        FileDownloaderActivity before = startDownloader();
        tapRow(downloadingList(before));
        // Released after the pause, so the server finishes or hits the closed connection and does
        // not wait the full 20 seconds.
        mGate.countDown();
        waitFor(() -> "已暂停".equals(rowText(downloadingList(before), R.id.tv_speed_filedowning_item)));
        // Cleared so the resumed request, which carries a Range header, is not held at the gate.
        mGate = null;

        // Drops the singletons as a new process would, so the row below is rebuilt from the
        // downloading DAO.
        restart();
        ListView list = downloadingList(startDownloader());
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("已暂停", rowText(list, R.id.tv_speed_filedowning_item));
        // Tapping a paused row resumes it; the server's 206 reply supplies the rest from the saved
        // offset.
        tapRow(list);
        waitFor(() -> list.getChildCount() == 0);
        assertArrayEquals(BODY, Files.readAllBytes(new File(Constant.FILEPATH + "notes.txt").toPath()));
        // A finished download leaves no record in the downloading DAO.
        assertTrue(FileDownLoadingDao.getInstance(app()).findAll().isEmpty());
    }

    @Test
    public void deletingADownloadClearsItsRowItsPartAndItsRecord() throws Exception {
        mGate = new CountDownLatch(1);
        open(mBase + "notes.txt");
        FileDownloaderActivity downloader = startDownloader();
        ListView list = downloadingList(downloader);
        waitFor(() -> list.getChildCount() == 1 && progress(list).getProgress() > 0);

        downloader.findViewById(R.id.tv_edit_file_down_loader_activity).performClick();
        // The task is taken before the delete, since the manager's list may no longer hold it
        // afterwards.
        BaseDownloadTask task = FiledownloadManager.getInstance(app()).getTasks().get(0);
        tapRow(list);
        // Deletes the row selected in edit mode while the download is still held at the gate.
        downloader.findViewById(R.id.tv_delete_filedownloading_fragment).performClick();
        mGate.countDown();
        // Waits until the row is gone and the captured task's status is -2, and only then checks
        // that the part file and the record are gone too.
        waitFor(() -> list.getChildCount() == 0 && task.getStatus() == -2);
        assertFalse(new File(Constant.FILEPATH + "notes.txt.temp").exists());
        assertTrue(FileDownLoadingDao.getInstance(app()).findAll().isEmpty());
    }

    @Test
    public void checksStayWithTheirDownloadsWhileRowsScrollAndSelectAllStartsOverInEachEdit() throws Exception {
        ArrayList<FileDownLoadingBean> unfinished = new ArrayList<>();
        // Thirty records are more rows than the screen shows, so scrolling reuses row views for
        // other downloads.
        for (int i = 0; i < 30; i++) {
            unfinished.add(new FileDownLoadingBean(Constant.FILEPATH + i + ".txt", mBase + i + ".txt"));
        }
        // Inserted straight into the DAO, so the screen shows them as unfinished downloads without
        // any request being made.
        FileDownLoadingDao.getInstance(app()).insertValue(unfinished);
        FileDownloaderActivity downloader = startDownloader();
        ListView list = downloadingList(downloader);
        View edit = downloader.findViewById(R.id.tv_edit_file_down_loader_activity);
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapRow(list);
        // Scrolls far enough that the first row's view has been reused for a later position.
        list.scrollListBy(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the first row's view now shows another download, which is not selected
        assertTrue(list.getFirstVisiblePosition() > 0);
        // Every visible box is unchecked, so the check of the selected download did not stay with
        // its reused view.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(((CheckBox) list.getChildAt(i).findViewById(R.id.cb_select_filedownloading_item)).isChecked());
        }

        View selectAll = downloader.findViewById(R.id.tv_select_filedownloading_fragment);
        selectAll.performClick();
        // Leaving and re-entering edit mode starts a new edit; the next select all must select all
        // 30 again and not deselect them.
        edit.performClick();
        edit.performClick();
        selectAll.performClick();
        assertEquals("删除30", text(downloader.getWindow().getDecorView(), R.id.tv_delete_filedownloading_fragment));
    }

    @Test
    public void withoutReadPermissionNothingOpensAndNothingIsDeleted() throws Exception {
        open(mBase + "notes.txt");
        File file = new File(Constant.FILEPATH + "notes.txt");
        waitFor(() -> file.exists() && FileDownLoadedDao.getInstance(app()).findAll().size() == 1);
        Intent intent = new Intent(app(), FileAttributeActivity.class)
                .putExtra("fileBean", FileDownLoadedDao.getInstance(app()).findAll().get(0));
        FileAttributeActivity details = Robolectric.buildActivity(FileAttributeActivity.class, intent).setup().get();
        // No permission has been granted in this test, so opening must neither start an activity
        // nor finish the screen silently.
        details.findViewById(R.id.tv_open_file_attribute_activity).performClick();
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals("打开失败，请前往系统设置开启读写权限", ShadowToast.getTextOfLatestToast());

        intent = new Intent(app(), FileListActivity.class)
                .putExtra("fileList", FileDownLoadedDao.getInstance(app()).findAll());
        FileListActivity fileList = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        fileList.findViewById(R.id.tv_edit_file_list_activity).performClick();
        tapRow(fileList.findViewById(R.id.listview_file_list_activity));
        fileList.findViewById(R.id.tv_delete_file_list_activity).performClick();
        assertEquals("删除失败，请前往系统设置开启读写权限", ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());
    }

    // ---- helpers ----

    /** Types the address into the browser's search field and goes. */
    private void open(String url) {
        if (mBrowser == null) {
            mBrowser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        }
        ((HomeView) mBrowser.findViewById(R.id.home_view_browser_activity)).getmEtInput().performClick();
        EditText input = shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.et_input_pop_browser_history_match);
        input.setText(url);
        // IME_ACTION_GO submits the address the way the keyboard's Go key does.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    private FileDownloaderActivity startDownloader() {
        return Robolectric.buildActivity(FileDownloaderActivity.class).setup().get();
    }

    private static ListView downloadingList(Activity activity) {
        return activity.findViewById(R.id.lv_filedownloading_fragment);
    }

    private static ProgressBar progress(ListView list) {
        // Reads child 0; callers must first make sure the list has a row.
        return list.getChildAt(0).findViewById(R.id.progressBar_filedownloading_item);
    }

    private static void tapRow(ListView list) {
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    private static String rowText(ListView list, int id) {
        // Returns null on an empty list, so waitFor conditions can poll before a row exists
        // without throwing.
        return list.getChildCount() == 0 ? null : text(list.getChildAt(0), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process: the singletons keep the context of the test before. */
    private static void restart() throws Exception {
        reset(FiledownloadManager.class, "mInstance", null);
        reset(FiledownloadManager.class, "addFlag", true);
        reset(FileDownLoadedDao.class, "mInstance", null);
        reset(FileDownLoadingDao.class, "mInstance", null);
        // pos goes back to -1L along with the singletons, so no state carries into the next test.
        reset(NomalUtils.class, "pos", -1L);
    }

    private static void reset(Class<?> cls, String name, Object value) throws Exception {
        // getDeclaredField finds private fields too; setAccessible lifts the access check, and the
        // null receiver works because these fields are static.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
