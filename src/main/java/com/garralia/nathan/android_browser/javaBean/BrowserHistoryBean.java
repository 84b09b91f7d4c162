/*
 * Holds one browsing-history entry as strings (title, two URLs, date, source, target and their
 * ids) plus a select flag. Fields are public and also have getters and setters, so both routes
 * read and write the same state. An entry is built either from all eight strings or from a
 * JSONObject whose keys match the field names exactly, such as "source_id" and "target_id".
 */
package com.garralia.nathan.android_browser.javaBean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserHistoryBean implements Serializable
{
    public String title;
    public String hideUrl;
    public String viewUrl;
    public String date;
    public String source;
    public String target;
    public String source_id;
    public String target_id;
    /**
     * Defaults to false and is set by neither constructor, so only setSelect or a direct field
     * write changes it.
     */
    public boolean select = false;

    /**
     * Takes the eight strings in the same order the fields are declared; select keeps its default
     * of false.
     */
    public BrowserHistoryBean(String title, String hideUrl, String viewUrl, String date, String source, String target, String source_id, String target_id)
    {
        super();
        this.title = title;
        this.hideUrl = hideUrl;
        this.viewUrl = viewUrl;
        this.date = date;
        this.source = source;
        this.target = target;
        this.source_id = source_id;
        this.target_id = target_id;
    }

    /**
     * Each key is read only when present, so a missing key leaves its field null; for example
     * {"title":"A"} yields a bean with title "A" and every other string null. All reads share one
     * try block: if a getString call throws, the exception is printed, the keys after it in this
     * order are not read, and fields already set keep their values.
     */
    public BrowserHistoryBean(JSONObject jsonObject)
    {
        try {
            if (jsonObject.has("date")) {
                this.date = jsonObject.getString("date");
            }
            if (jsonObject.has("viewUrl")) {
                this.viewUrl = jsonObject.getString("viewUrl");
            }
            if (jsonObject.has("hideUrl")) {
                this.hideUrl = jsonObject.getString("hideUrl");
            }
            if (jsonObject.has("title")) {
                this.title = jsonObject.getString("title");
            }
            if (jsonObject.has("target")) {
                this.target = jsonObject.getString("target");
            }
            if (jsonObject.has("source")) {
                this.source = jsonObject.getString("source");
            }
            if (jsonObject.has("target_id")) {
                this.target_id = jsonObject.getString("target_id");
            }
            if (jsonObject.has("source_id")) {
                this.source_id = jsonObject.getString("source_id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "BrowserHistoryBean{" +
                "title='" + title + '\'' +
                ", hideUrl='" + hideUrl + '\'' +
                ", viewUrl='" + viewUrl + '\'' +
                ", date='" + date + '\'' +
                ", source='" + source + '\'' +
                ", target='" + target + '\'' +
                ", source_id='" + source_id + '\'' +
                ", target_id='" + target_id + '\'' +
                ", select=" + select +
                '}';
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getSource_id() {
        return source_id;
    }

    public String getTarget_id() {
        return target_id;
    }

    public String getTitle() {
        return title;
    }

    public String getHideUrl() {
        return hideUrl;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public String getDate() {
        return date;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHideUrl(String hideUrl) {
        this.hideUrl = hideUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isSelect() {
        return select;
    }
}
