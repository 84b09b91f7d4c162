/*
 * Holds one label's state: a title, current, source and target URLs with their ids, an Android
 * Bitmap, an icon URL and a trace flag. Only bitmap, title and iconUrl are set at construction;
 * the rest start null and are filled in through setters.
 */
package com.garralia.nathan.android_browser.javaBean;

import android.graphics.Bitmap;

public class LabelBean
{
    private String title;
    private String currentUrl;
    private String sourceUrl;
    private String targetUrl;
    private String source_id;
    private String target_id;
    private Bitmap bitmap;
    /**
     * Has a getter but no setter, so it stays at the value given to the constructor.
     */
    private String iconUrl;
    /**
     * Starts true, unlike the other fields, and changes only through setTrace.
     */
    private boolean trace = true;

    public LabelBean(Bitmap bitmap, String title, String iconUrl)
    {
        super();
        this.bitmap = bitmap;
        this.title = title;
        this.iconUrl = iconUrl;
    }

    public boolean isTrace() {
        return trace;
    }

    public void setTrace(boolean trace) {
        this.trace = trace;
    }

    public String getSource_id() {
        return source_id;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setSource_id(String source_id) {
        this.source_id = source_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }
}
