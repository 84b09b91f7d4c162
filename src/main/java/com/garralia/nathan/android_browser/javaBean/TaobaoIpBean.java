/*
 * Only country_id inside data is exposed; code is filled by Gson but has no getter.
 */
package com.garralia.nathan.android_browser.javaBean;

/**
 * The reply of ip.taobao.com's getIpInfo.php, parsed by Gson.
 */
public class TaobaoIpBean {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String country_id;

        public String getCountry_id() {
            return country_id;
        }
    }
}
