/*
 * Checks the home page that a bare BrowserActivity start shows. The banner's ViewPager must have
 * four pages, and with no bookmarks stored the collection grid must hold only the add tile.
 */
package com.garralia.nathan.android_browser.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.garralia.nathan.android_browser.R;
import com.garralia.nathan.android_browser.widget.HomeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void startShowsHomePageWithBannerAndAddTile() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        HomeView home = (HomeView) activity.findViewById(R.id.home_view_browser_activity);
        ViewPager pager = (ViewPager) home.getmBanner().getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        // no bookmarks stored: the grid holds the add tile alone
        assertEquals(1, home.getmRecyclerViewCollection().getAdapter().getItemCount());
        // The add tile stores its drawable resource id as a decimal string in imagePath, so the
        // test compares it with String.valueOf of that id.
        assertEquals(String.valueOf(R.drawable.add_collection), home.getCollectionList().get(0).getImagePath());
    }
}
