/*
 * Small helpers that format dates and byte sizes, guess a download file type from a URL suffix,
 * look up MIME types, check foreground state and orientation, and debounce clicks. isNotFastClick
 * is the only part with state: lastClickTime and pos are static, so all callers in the process
 * share one debounce window.
 */
package com.garralia.nathan.android_browser.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class NomalUtils {
    private static long lastClickTime;
    public static final int DELAY = 1000;
    private static long pos = -1;

    public static String time2String(long time) {
        // time is in epoch milliseconds and is formatted with the device's default time zone and
        // locale.
        SimpleDateFormat YMDFormat = new SimpleDateFormat("yyyy/MM/dd");
        return (YMDFormat.format(time));
    }

    public static String getPrintSize(long size) {
        if (size < 0) {
            size = 0;
        }
        // Prints two fixed decimals; e.g. 1536 bytes gives 1536/1024 = 1.5, printed as "1.50KB".
        DecimalFormat df = new DecimalFormat("####.00");
        float sizef;
        if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            sizef = size / 1024f;
            return df.format(sizef) + "KB";
        } else if (size < 1073741824) {
            sizef = size / 1024f;
            sizef = sizef / 1024f;
            return df.format(sizef) + "MB";
        } else if (size < 1099511627776L) {
            sizef = size / 1024f;
            sizef /= 1024f;
            sizef /= 1024f;
            return df.format(sizef) + "GB";
        }
        // Sizes of 1 TiB (2^40 bytes) or more fall through to this text.
        return "size: error";
    }

    /**
     * Returns true when the click should be handled. For example, at position 3 a click at t=0
     * passes, one at t=500 is rejected, and one at t=1200 passes since 1200 - 0 > 1000. A click on
     * a different position always passes and restarts the window.
     */
    public static boolean isNotFastClick(int position) {
        long time = System.currentTimeMillis();
        if (pos != position) {
            lastClickTime = time;
            pos = position;
            return true;
        }
        if ((time - lastClickTime) > DELAY) {
            lastClickTime = time;
            return true;
        }
        // Rejected clicks don't move lastClickTime, so repeated taps can't stretch the window.
        return false;
    }

    private static String[] canDownloadedArray = new String[]{"txt", "doc", "zip", "rar", "png", "jpg", "mp3", "apk"};

    /**
     * Returns the first listed extension the URL ends with, or an empty string if none matches;
     * the match is case-sensitive and needs no dot, so "...zip" counts.
     */
    public static String isDownUrl(String url) {
        String retString = "";
        for (int i = 0; i < canDownloadedArray.length; i++) {
            retString = canDownloadedArray[i];
            if (url.endsWith(retString)) {
                break;
            } else {
                retString = "";
            }
        }
        return retString;
    }

    private static String getExtension(File f) {
        String ext = "";
        String s = f.getName();
        int i = s.lastIndexOf(".");
        // i > 0 gives an empty extension both for names without a dot and for names that only
        // start with one, such as ".nomedia".
        if (i > 0) {
            ext = s.substring(i + 1);
        }
        return ext;
    }

    public static String getMimeType(File f) {
        String extension = getExtension(f);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // MimeTypeMap returns null when the extension is unknown.
        return mime.getMimeTypeFromExtension(extension);
    }


    /**
     * 判断某个正在跑着的进程是不是在后台
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // Any importance other than foreground, including visible, counts as background;
                // if the app's process is not in the list, the method returns false.
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 检查屏幕方向是竖屏还是横屏
     *
     * @param context
     * @return true为竖屏，false为横屏
     */
    public static boolean isVerticalScreen(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        boolean mIsVerticalScreen;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            mIsVerticalScreen = false;
        } else if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            mIsVerticalScreen = true;
        } else {
            // An undefined or square orientation is treated as not vertical.
            mIsVerticalScreen = false;
        }
        return mIsVerticalScreen;
    }
}
