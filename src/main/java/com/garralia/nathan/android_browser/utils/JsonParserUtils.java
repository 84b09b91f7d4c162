/*
 * Joins the recognised words from a dictation result's JSON into one string.
 */
package com.garralia.nathan.android_browser.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析讯飞听写的结果
 */
public class JsonParserUtils {

    /**
     * The words of one dictation result joined: the first candidate ("cw"[0]."w") of each "ws"
     * entry. A broken result gives the words read before the fault.
     */
    public static String parseIatResult(String json) {
        StringBuffer ret = new StringBuffer();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Only candidate 0 of each word is used. An empty "cw" array throws, so the text
                // stops before that word.
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
