/*
 * Builds one node from its JSONObject, decrypting area and ip once at construction so the getters
 * return plain text. The other fields are read as numbers.
 */
package com.garralia.nathan.android_browser.javaBean;

import com.garralia.nathan.android_browser.utils.DecodeUtils;

import org.json.JSONObject;

/**
 * One node of the node list shown by VpnActivity, built from the node's JSONObject; area and ip
 * are decrypted here. selected marks the node chosen in the list.
 */
public class VpnBean {
    private int id;
    private String area;
    private String ip;
    private int port;
    //0 可用，1 不可用
    private int status;
    /**
     * Not read from JSON. It starts false and is changed only through setSelected.
     */
    private boolean selected;

    /**
     * optInt gives 0 for a missing key, so a node without "status" counts as available under the
     * 0/1 rule. Missing "area" or "ip" reach decrypt as empty text.
     */
    public VpnBean(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        area = DecodeUtils.decrypt(jsonObject.optString("area"));
        ip = DecodeUtils.decrypt(jsonObject.optString("ip"));
        port = jsonObject.optInt("port");
        status = jsonObject.optInt("status");
    }

    public int getId() {
        return id;
    }

    public String getArea() {
        return area;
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
