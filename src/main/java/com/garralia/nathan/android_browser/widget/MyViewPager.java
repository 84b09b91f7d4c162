/*
 * Wraps the support-library ViewPager so that swiping can be switched off and so that page changes
 * made in code use one stored animation choice. While the scroll flag is false, both touch
 * handlers report every event as unhandled, so the pager ignores drags.
 */
package com.garralia.nathan.android_browser.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

    private boolean isScroll = true;
    private boolean scrollEffect = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

    public void setScrollEffect(boolean scrollEffect) {
        this.scrollEffect = scrollEffect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(isScroll) {
            return super.onTouchEvent(event);
        }
        else{
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false without calling super stops the pager from intercepting, so child views
        // get the drag instead.
        if(isScroll) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public void setCurrentItem(int item) {
        // The one-argument call is routed to the two-argument overload, so the last
        // setScrollEffect value decides whether the switch is animated.
        super.setCurrentItem(item, scrollEffect);
    }
}
