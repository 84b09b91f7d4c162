/*
 * Groups a list of BrowserHistoryBean entries under one date string. It is built either from
 * values given directly or from a JSONObject whose "historyArray" elements are each handed to
 * BrowserHistoryBean's JSON constructor; the getters and setters then expose the same two fields.
 */
package com.garralia.nathan.android_browser.javaBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserHistoryArray {

    private String date;
    private ArrayList<BrowserHistoryBean> historyArray;

    public BrowserHistoryArray(String date, ArrayList<BrowserHistoryBean> historyArray) {
        this.date = date;
        this.historyArray = historyArray;
    }

    /**
     * Reads "date" only if present, but "historyArray" is required: if it is absent, getJSONArray
     * throws, the exception is printed, and historyArray stays null while date may already be set.
     */
    public BrowserHistoryArray(JSONObject jsonObject) {
        ArrayList<BrowserHistoryBean> arrayList = new ArrayList<>();
        try {
            if (jsonObject.has("date")) {
                this.date = jsonObject.getString("date");
            }
            JSONArray jsonArray = jsonObject.getJSONArray("historyArray");
            // An empty array skips the assignment below, so historyArray is left null, not an
            // empty list; callers of getHistoryArray must allow for null.
            if (jsonArray.length() != 0) {
                JSONObject eachJSONObject = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        eachJSONObject = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BrowserHistoryBean everyHistoryBean = new BrowserHistoryBean(eachJSONObject);
                    arrayList.add(everyHistoryBean);
                }
                this.historyArray = arrayList;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDate() {
        return date;
    }

    public ArrayList<BrowserHistoryBean> getHistoryArray() {
        return historyArray;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHistoryArray(ArrayList<BrowserHistoryBean> historyArray) {
        this.historyArray = historyArray;
    }

    @Override
    public String toString() {
        return "BrowserHistoryArray{" +
                "Date='" + date + '\'' +
                ", historyArray=" + historyArray +
                '}';
    }

}
