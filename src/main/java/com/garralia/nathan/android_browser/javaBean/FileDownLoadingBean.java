/*
 * Holds the path and url of an unfinished download, both fixed at construction and only read
 * afterwards.
 */
package com.garralia.nathan.android_browser.javaBean;

/**
 * 未完成的下载
 * One row of filedownloadingTable.
 */
public class FileDownLoadingBean {
    private String path;
    private String url;

    public FileDownLoadingBean(String path, String url) {
        this.path = path;
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }
}
