/*
 * Keeps the application context in a static field set in onCreate, so code without its own Context
 * can reach it through getmContext; before onCreate it is null.
 */
package com.garralia.nathan.android_browser;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the classes that have none of their own.
 */
public class BhApplication extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getmContext() {
        return mContext;
    }
}
