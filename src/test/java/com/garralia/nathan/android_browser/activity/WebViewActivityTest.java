/*
 * Drives WebViewActivity under Robolectric and checks it through the shadows of its WebView and of
 * the activities it starts, with no real page ever fetched. Each test starts the activity with the
 * same "url" extra. It then reads what the WebView was last asked to load, or how often it
 * reloaded. The first test also follows the intent that the label button starts into LabelActivity
 * and inspects the picture shown there.
 */
package com.garralia.nathan.android_browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.garralia.nathan.android_browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void opensUrlExtraAndLabelButtonShowsPageInLabelActivity() {
        Intent start = new Intent().putExtra("url", "https://www.example.com/page");
        // setup() runs the activity through its start-up, and the "url" extra is loaded during it,
        // so the shadow already reports that address on the next line.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.wb_webview);
        assertEquals("https://www.example.com/page", shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();   // the screen is laid out

        // The label button must start LabelActivity with a "bitmapList" extra holding one byte
        // array per captured picture, and here there is exactly one.
        activity.findViewById(R.id.btn_label_webview).performClick();
        Intent label = shadowOf(activity).getNextStartedActivity();
        assertEquals(LabelActivity.class.getName(), label.getComponent().getClassName());
        ArrayList<byte[]> pictures = (ArrayList<byte[]>) label.getSerializableExtra("bitmapList");
        assertEquals(1, pictures.size());

        // Building LabelActivity from the captured intent hands it exactly what the real start
        // would deliver.
        LabelActivity labels = Robolectric.buildActivity(LabelActivity.class, label).setup().get();
        RecyclerView list = (RecyclerView) labels.findViewById(R.id.recyclerview_label);
        assertEquals(1, list.getAdapter().getItemCount());
        ImageView picture = (ImageView) list.getChildAt(0).findViewById(R.id.iv_label_item);
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertNotNull(bitmap);
        // The shown picture must be a quarter of the refresh layout's width, so a 480-pixel layout
        // gives 120. That width exists only after the idle above, so the idle must come before the
        // click.
        assertEquals(activity.findViewById(R.id.srf_webview).getWidth() / 4, bitmap.getWidth());
    }

    @Test
    public void addressTypedInTheBarOpensOnGo() {
        Intent start = new Intent().putExtra("url", "https://www.example.com/page");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.wb_webview);
        EditText input = (EditText) activity.findViewById(R.id.et_input_webview);
        input.setText("");     // nothing typed: nothing opens
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://www.example.com/page", shadowOf(webView).getLastLoadedUrl());
        input.setText("news.example.org/today");
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://news.example.org/today", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void refreshReloadsAFinishedPageAndStopsALoadingOne() {
        Intent start = new Intent().putExtra("url", "https://www.example.com/page");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, start).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.wb_webview);
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) activity.findViewById(R.id.srf_webview);
        View refresh = activity.findViewById(R.id.btn_update_webview);
        // Each pass first reports the page finished through the WebView's client, so the click
        // counts as a reload of a finished page and starts the spinner. The reload count goes 1,
        // then 2.
        for (int reloads = 1; reloads <= 2; reloads++) {
            shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://www.example.com/page");
            refresh.performClick();
            assertEquals(reloads, shadowOf(webView).getReloadInvocations());
            assertTrue(spinner.isRefreshing());
        }
        // No onPageFinished has been reported since the last reload, so the page counts as still
        // loading. The click stops it: the reload count stays at 2 and the spinner goes off.
        refresh.performClick();
        assertEquals(2, shadowOf(webView).getReloadInvocations());
        assertFalse(spinner.isRefreshing());
    }
}
