/*
 * Drives activityBottomMenuTest under Robolectric. A click on btn_open shows a popup menu and
 * hides the button. Each way of closing the menu (a menu choice, or a touch above the panel) must
 * then bring the button back. The popup is read from the application shadow's latest popup window,
 * so after a reopen it has to be fetched again.
 */
package com.garralia.nathan.android_browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.garralia.nathan.android_browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityBottomMenuTestTest {

    @Test
    public void buttonOpensBottomMenuAndAChoiceOrATouchAboveClosesIt() {
        activityBottomMenuTest activity = Robolectric.buildActivity(activityBottomMenuTest.class).setup().get();
        View open = activity.findViewById(R.id.btn_open);
        // Opening hides btn_open (GONE); every close path checked below must set it back to
        // VISIBLE.
        open.performClick();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertEquals(View.GONE, open.getVisibility());

        menu.getContentView().findViewById(R.id.btn2).performClick();
        assertFalse(menu.isShowing());
        assertEquals("menu2", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, open.getVisibility());

        // a touch on the panel keeps the menu, one above it closes it
        open.performClick();
        menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // Idles the main looper so the new popup is laid out and pop_layout has a real top edge to
        // aim the touches at.
        shadowOf(Looper.getMainLooper()).idle();
        int top = menu.getContentView().findViewById(R.id.pop_layout).getTop();
        // A touch 10 px below the panel's top edge lands on the panel; the one 10 px above lands
        // outside it.
        touch(menu.getContentView().getRootView(), top + 10);
        assertTrue(menu.isShowing());
        touch(menu.getContentView().getRootView(), top - 10);
        assertFalse(menu.isShowing());
        assertEquals(View.VISIBLE, open.getVisibility());
    }

    private static void touch(View window, int y) {
        // Sends only an ACTION_DOWN, with both times 0 and x fixed at 10; the assertions show the
        // menu acts on the down alone, with no UP.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
    }
}
