/*
 * Gson fills the reply's code and node list. Only area, source and ip have setters. These are the
 * three fields that arrive encrypted, so they can be overwritten after parsing. The other fields
 * keep the values Gson read.
 */
package com.garralia.nathan.android_browser.javaBean;

import java.util.List;

/**
 * The reply of user_node_list, parsed by Gson. area, source and ip arrive encrypted
 * (DecodeUtils.decrypt).
 */
public class VpnInfoBean {
    /**
     * The reply's status code as the server sent it; nothing here checks it.
     */
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        /**
         * Has no setter, so it keeps the value Gson read, unlike area.
         */
        private String country;
        private String area;
        private String source;
        private String ip;
        private int port;
        //0 可用
        private int status;

        public int getId() {
            return id;
        }

        public String getCountry() {
            return country;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getPort() {
            return port;
        }

        public int getStatus() {
            return status;
        }
    }
}
