/*
 * Feeds a ViewPager from a fixed list of fragments: page i is element i of the list, and the page
 * count is the list's size.
 */
package com.garralia.nathan.android_browser.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * viewPager适配器
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = null;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // This keeps the activity's own list, not a copy. Any change to fragmentList changes
        // what the pager is given.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Returns the instance the pager was given for that position without asking the
     * FragmentManager; an index out of range throws IndexOutOfBoundsException.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
