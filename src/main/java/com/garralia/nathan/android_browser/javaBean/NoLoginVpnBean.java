/*
 * Gson fills the private fields by name through reflection, which is why there are only getters.
 * data stays null when the reply has no data field.
 */
package com.garralia.nathan.android_browser.javaBean;

import java.util.List;

/**
 * The reply of no_login_user_node_list, parsed by Gson: the nodes a user who is not logged in may
 * connect to. ip is encrypted (DecodeUtils.decrypt).
 */
public class NoLoginVpnBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String ip;
        /**
         * Taken as sent. Unlike ip, it is a plain number.
         */
        private int port;
        //0 可用
        private int status;

        public int getId() {
            return id;
        }

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }

        public int getStatus() {
            return status;
        }
    }
}
