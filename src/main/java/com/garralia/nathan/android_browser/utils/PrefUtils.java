/*
 * Wraps one private SharedPreferences file named "browser" that holds the app's settings,
 * including the "currentLanguage" index that LocaleUtil reads. The scalar put and get helpers pair
 * with each other by key. saveInfo and getInfo store a list of integer-keyed maps as a JSON array
 * string, and saveList and getList do the same for any list through Gson. All keys share one file,
 * so reading a JSON-list key with a scalar getter of another type throws ClassCastException. Every
 * write uses commit, which writes synchronously on the calling thread.
 */
package com.garralia.nathan.android_browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PrefUtils {
    public static void putBoolean(String key, boolean value, Context context) {
        SharedPreferences sp = context.getSharedPreferences("browser", Context.MODE_PRIVATE);
        // commit blocks until the write is done and returns whether it succeeded; the result is
        // not checked here.
        sp.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        SharedPreferences sp = context.getSharedPreferences("browser", Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static void putString(String key, String value, Context context) {
        SharedPreferences sp = context.getSharedPreferences("browser", Context.MODE_PRIVATE);
        sp.edit().putString(key, value).commit();
    }

    public static String getString(String key, String defValue, Context context) {
        SharedPreferences sp = context.getSharedPreferences("browser", Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    public static void putInt(String key, int value, Context context) {
        SharedPreferences sp = context.getSharedPreferences("browser", Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }

    public static int getInt(String key, int defValue, Context context) {
        SharedPreferences sp = context.getSharedPreferences("browser", Context.MODE_PRIVATE);
        return sp.getInt(key, defValue);
    }

    public static void putFloat(String key, float value, Context context) {
        SharedPreferences sp = context.getSharedPreferences("browser", Context.MODE_PRIVATE);
        sp.edit().putFloat(key, value).commit();
    }

    public static float getFloat(String key, float defValue, Context context) {
        SharedPreferences sp = context.getSharedPreferences("browser", Context.MODE_PRIVATE);
        return sp.getFloat(key, defValue);
    }

    public static void remove(String key, Context context) {
        SharedPreferences sp = context.getSharedPreferences("browser", Context.MODE_PRIVATE);
        sp.edit().remove(key).commit();
    }

    public static void saveInfo(Context context, String keyDatas, ArrayList<ArrayMap<Integer, String>> arrayMapArray) {
        JSONArray jsonArray = new JSONArray();
        // For example, a list holding one map {1:"home", 2:"news"} is stored as
        // [{"1":"home","2":"news"}]; JSON object names must be strings, hence String.valueOf.
        for (int a = 0; a < arrayMapArray.size(); a++) {
            Iterator<Map.Entry<Integer, String>> iterator = arrayMapArray.get(a).entrySet().iterator();
            JSONObject mJSONObject = new JSONObject();
            while (iterator.hasNext()) {
                Map.Entry<Integer, String> entry = iterator.next();

                try {
                    mJSONObject.put(String.valueOf(entry.getKey()), entry.getValue());
                    Log.e("Alder", "value==>" + entry.getValue());
                } catch (JSONException e) {
                    Log.e("Alder", e.getMessage());
                }

            }
            jsonArray.put(mJSONObject);
        }
        SharedPreferences.Editor sharedata = context.getSharedPreferences("browser", Context.MODE_PRIVATE).edit();
        sharedata.putString(keyDatas, jsonArray.toString());
        sharedata.commit();
        Log.e("Alder", "mJsonArray==>" + jsonArray.toString());
    }

    public static ArrayList<ArrayMap<Integer, String>> getInfo(Context context, String keyDatas) {
        SharedPreferences sp = context.getSharedPreferences("browser", Context.MODE_PRIVATE);
        ArrayList<ArrayMap<Integer, String>> arrayMapArray = new ArrayList<ArrayMap<Integer, String>>();
        // Text that isn't a valid JSON array, as for a missing key, makes parsing throw; the
        // JSONException is logged and the maps built up to that point are returned.
        String storedJson = sp.getString(keyDatas, "");
        try {
            final JSONArray jsonArray = new JSONArray(storedJson);
            for (int a = 0; a < jsonArray.length(); a++) {
                JSONObject jsonObject = jsonArray.getJSONObject(a);
                ArrayMap<Integer, String> mArrayMap = new ArrayMap<Integer, String>();
                JSONArray jsonKeyArray = jsonObject.names();
                if (jsonKeyArray != null) {
                    for (int i = 0; i < jsonKeyArray.length(); i++) {
                        // Names are parsed back to ints, so only maps written by saveInfo read
                        // back whole; a name that isn't numeric throws and ends the loop.
                        int key = jsonKeyArray.getInt(i);
                        String value = jsonObject.getString(String.valueOf(key));
                        mArrayMap.put(key, value);
                    }
                }
                arrayMapArray.add(mArrayMap);
            }
        } catch (JSONException e) {
            Log.e("Alder", e.getMessage());
        }
        Log.e("Alder", "datas==>" + arrayMapArray.toString());
        return arrayMapArray;
    }


    public static <T> void saveList(Context context, String keyDatas, ArrayList<T> datas) {
        SharedPreferences.Editor sharedata = context.getSharedPreferences("browser", Context.MODE_PRIVATE).edit();
        // Gson writes the items as JSON from their fields; getList with the same key and element
        // class reads them back.
        sharedata.putString(keyDatas, new Gson().toJson(datas));
        sharedata.commit();
    }

    /**
     * Without the element class Gson reads the items back as its plain types (String, Double,
     * maps), which suits a list of strings only.
     */
    public static <T> ArrayList<T> getList(Context context, String keyDatas) {
        return getList(context, keyDatas, null);
    }

    /**
     * clazz is the class of the stored items, so that Gson builds them again as that class.
     */
    public static <T> ArrayList<T> getList(Context context, String keyDatas, Class<T> clazz) {
        ArrayList<T> datas = new ArrayList<T>();
        // The null default tells a missing key apart from a stored value; a missing key yields an
        // empty list, not null.
        String values = PrefUtils.getString(keyDatas, null, context);
        if (values == null) {
            return datas;
        }
        // getParameterized builds the runtime type List<clazz>, which the anonymous TypeToken
        // cannot supply because T is erased.
        ArrayList<T> tArrayList = new Gson().fromJson(values, clazz == null ? new TypeToken<List<T>>() {
        }.getType() : TypeToken.getParameterized(List.class, clazz).getType());
        datas.clear();
        datas.addAll(tArrayList);
        return datas;
    }
}
