/*
 * Stand-in for com.donkingliang.banner.CustomBanner (a banner library that no registry serves):
 * a working pager of the pages it is given, with only the members that the app calls.
 */
package com.donkingliang.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CustomBanner<T> extends FrameLayout {

    public interface ViewCreator<T> {
        View createView(Context context, int position);

        void updateUI(Context context, View view, int position, T t);
    }

    private final ViewPager mPager;
    private final List<T> mData = new ArrayList<>();
    private ViewCreator<T> mCreator;

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The pages stop at the first and the last, with no wrap-around or page indicator. The
        // library's banner has both.
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mCreator == null ? 0 : mData.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = mCreator.createView(getContext(), position);
                mCreator.updateUI(getContext(), page, position, mData.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public CustomBanner<T> setPages(ViewCreator<T> creator, List<T> data) {
        mCreator = creator;
        mData.clear();
        mData.addAll(data);
        mPager.getAdapter().notifyDataSetChanged();
        return this;
    }

    /** How long a page change scrolls, in milliseconds. */
    public CustomBanner<T> setScrollDuration(final int duration) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(mPager, new Scroller(getContext(), new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        return this;
    }

    public CustomBanner<T> setCurrentItem(int position) {
        mPager.setCurrentItem(position);
        return this;
    }

    public int getCurrentItem() {
        return mPager.getCurrentItem();
    }
}
