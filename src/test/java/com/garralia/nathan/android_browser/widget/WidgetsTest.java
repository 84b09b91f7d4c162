/*
 * Drives the app's custom widgets inside a Robolectric activity and checks what they draw, how
 * they answer touches and clicks, and which data they keep. Views are measured and laid out by
 * hand at fixed sizes, so positions in the assertions can be computed from those sizes. The grid
 * test records drawn lines through a Canvas subclass. The list test idles the main looper before
 * reading child views, so posted layout work has run. JUnit builds a fresh activity for every test
 * through the field initializer.
 */
package com.garralia.nathan.android_browser.widget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.javaBean.BrowserHistoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * EXACTLY specs give the view width × height whatever its content, and the layout pass
     * positions its children before they are drawn or touched.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void lineGridViewBordersEveryCellAndTheEmptySlots() {
        // Ten items in four columns make rows of 4, 4 and 2, so the last row has two empty slots.
        // At 400 px each column is 100 px wide.
        LineGridView grid = new LineGridView(mActivity);
        grid.setNumColumns(4);
        grid.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1,
                Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10")));
        layout(grid, 400, 2000);
        final List<String> lines = new ArrayList<>();
        // Only drawLine is overridden: each line is recorded as "x1,y1-x2,y2" with coordinates cut
        // to int, and other drawing falls through to a Canvas with no bitmap.
        grid.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines.add((int) startX + "," + (int) startY + "-" + (int) stopX + "," + (int) stopY);
            }
        });
        // The fourth child ends the first row at x 300–400; the tenth is the second cell of the
        // last row, at x 100–200.
        View fourth = grid.getChildAt(3), tenth = grid.getChildAt(9);
        // last column: bottom line only; the short last row: right and bottom; the two empty slots: their left edges
        assertTrue(lines.contains("300," + fourth.getBottom() + "-400," + fourth.getBottom()));
        assertFalse(lines.contains("400," + fourth.getTop() + "-400," + fourth.getBottom()));
        // The tenth cell's right edge at x = 200 is also the left edge of the first empty slot.
        assertTrue(lines.contains("200," + tenth.getTop() + "-200," + tenth.getBottom()));
        assertTrue(lines.contains("100," + tenth.getBottom() + "-200," + tenth.getBottom()));
        // This is the left edge of the second empty slot, at x = 300.
        assertTrue(lines.contains("300," + tenth.getTop() + "-300," + tenth.getBottom()));
        // The exact total ensures no lines are drawn beyond the expected ones.
        assertEquals(26, lines.size());
    }

    @Test
    public void myViewPagerIgnoresSwipesWhenScrollIsOff() {
        MyViewPager pager = new MyViewPager(mActivity);
        // Three pages are reported, but isViewFromObject never matches, so no page view is
        // attached; the pager still tracks positions and scroll offsets.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return position;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }
        });
        mActivity.setContentView(pager);
        layout(pager, 400, 400);
        // A single down event at (300, 100) is reused for every touch check.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0);
        // With scrolling on, the pager consumes the down event.
        assertTrue(pager.onTouchEvent(down));
        pager.setScroll(false);
        // After setScroll(false), both touch entry points return false, so touches pass on to
        // other views.
        assertFalse(pager.onTouchEvent(down));
        assertFalse(pager.onInterceptTouchEvent(down));
        // With the scroll effect off, setCurrentItem jumps at once, so the offset is final
        // immediately: page 2 × 400 px = 800.
        pager.setScrollEffect(false);
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(800, pager.getScrollX());
    }

    @Test
    public void browserListViewOpensARowAndDeletesTheSelectedInEditMode() {
        BrowserListView day = new BrowserListView(mActivity);
        mActivity.setContentView(day);
        BrowserHistoryBean a = new BrowserHistoryBean("A", "h", "http://a.example/", "2019/01/02", "", "", "", "");
        BrowserHistoryBean b = new BrowserHistoryBean("B", "h", "http://b.example/", "2019/01/02", "", "", "", "");
        ArrayList<BrowserHistoryBean> rows = new ArrayList<>(Arrays.asList(a, b));
        // Both rows carry the date 2019/01/02, which the header shows.
        day.setDataSource(rows);
        day.setDataSource(rows);   // the same list again keeps its rows
        final List<Object> events = new ArrayList<>();
        // The item click listener receives the clicked row's bean.
        day.setOnItemClickListener(events::add);
        day.setOnCheckedListener(() -> events.add("checked"));
        // The list fills its rows in posted work, so the looper is idled before children are
        // counted.
        shadowOf(getMainLooper()).idle();
        assertEquals("2019/01/02", ((TextView) day.findViewById(R.id.tv_head_view_item_nest_list)).getText().toString());
        ListView list = (ListView) day.findViewById(R.id.lv_view_item_nest_list);
        assertEquals(2, list.getChildCount());
        // Clicking position 1 delivers bean b, and only b, to the item listener.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(Arrays.asList(b), events);

        // After edit(false), a row click marks its bean selected and calls the checked listener
        // instead of the item listener, as the events checked below show.
        day.edit(false);
        shadowOf(getMainLooper()).idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(a.isSelect());
        assertEquals(Arrays.asList(b, "checked"), events);
        ArrayList<BrowserHistoryBean> selected = new ArrayList<>(Collections.singletonList(a));
        day.setDeleteList(selected);
        // The same selection is set twice, and delete still leaves exactly b.
        day.setDeleteList(selected);
        day.delete();
        assertEquals(Collections.singletonList(b), day.getDataList());
    }

    @Test
    public void waitingDialogShowsItsNameAndOnlyBackClosesIt() {
        WaitingDialog dialog = new WaitingDialog(mActivity);
        // The name set before show() is already on the label once the dialog is showing.
        dialog.setRoundName("连接中");
        dialog.show();
        assertEquals("连接中", dialog.txtView.getText().toString());
        // A change made while the dialog is showing updates the label at once.
        dialog.setRoundName("加载中");
        assertEquals("加载中", dialog.txtView.getText().toString());
        // Touches outside the dialog do not cancel it.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        // A back-key down event alone is enough to dismiss the dialog.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
    }
}
