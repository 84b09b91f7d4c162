/*
 * Holds the reply's code and its list of url strings, both filled by Gson; data is null when the
 * reply has none.
 */
package com.garralia.nathan.android_browser.javaBean;

import java.util.List;

/**
 * The reply of list_web_url, parsed by Gson: the urls of the white list.
 */
public class WhiteListBean {
    private int code;
    private List<String> data;

    public int getCode() {
        return code;
    }

    public List<String> getData() {
        return data;
    }
}
