/*
 * Holds a finished download as values fixed at construction. The only exception is the select
 * flag, which is the one field with a setter and so the only one that changes while the list is in
 * use.
 */
package com.garralia.nathan.android_browser.javaBean;

import java.io.Serializable;

/**
 * 下载完成的文件
 * One row of filedownloadedTable. It is handed between screens as a Serializable extra; select is
 * the selection flag of FileListActivity's edit mode and is not stored.
 */
public class FileDownLoadedBean implements Serializable {
    /**
     * image, path, url, type, name and time are kept exactly as given; none is checked or
     * defaulted.
     */
    private String image;
    private String path;
    private String url;
    private String type;
    private int size;
    private String name;
    private String time;
    /**
     * Because it is an ordinary field, its current value also travels in the Serializable copy.
     */
    private boolean select = false;

    /**
     * select is not a constructor argument, so every bean built from a table row starts
     * unselected.
     */
    public FileDownLoadedBean(String image, String path, String url, String type, int size, String name, String time) {
        this.image = image;
        this.path = path;
        this.url = url;
        this.type = type;
        this.size = size;
        this.name = name;
        this.time = time;
    }

    public String getImage() {
        return image;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
