/*
 * Snapshots the back/forward history of each web view as an index-to-URL map, keeping the result
 * list in the same order as the web views.
 */
package com.garralia.nathan.android_browser.utils;

import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.webkit.WebHistoryItem;

import com.garralia.nathan.android_browser.widget.ObservableWebView;

import java.util.ArrayList;

public class CacheUtils {

    public static ArrayList<ArrayMap<Integer,String>> save(ArrayList<ObservableWebView> webViewList){
        ArrayList<ArrayMap<Integer,String>> cacheList = new ArrayList<>();

        for (int i = 0; i < webViewList.size(); i++) {
            ObservableWebView observableWebView = webViewList.get(i);
            ArrayMap<Integer, String> map = new ArrayMap<>();
            // copyBackForwardList returns a snapshot of the history. Keys run 0 to size-1 in
            // history order, index 0 being the oldest page, and a view with no history gives an
            // empty map.
            for (int j = 0; j < observableWebView.copyBackForwardList().getSize(); j++) {
                WebHistoryItem wi = observableWebView.copyBackForwardList().getItemAtIndex(j);
                map.put(j, wi.getUrl());
                Log.e("Chigo", "url==>" + wi.getUrl());
            }
            cacheList.add(map);
        }

        return cacheList;
    }

}
