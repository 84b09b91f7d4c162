package com.garralia.nathan.android_browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    public void buttonOpensBottomMenuAndAChoiceClosesIt() {
        activityBottomMenuTest activity = Robolectric.buildActivity(activityBottomMenuTest.class).setup().get();
        View open = activity.findViewById(R.id.btn_open);
        open.performClick();
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        assertEquals(View.GONE, open.getVisibility());

        menu.getContentView().findViewById(R.id.btn2).performClick();
        assertFalse(menu.isShowing());
        assertEquals("menu2", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, open.getVisibility());
    }
}
