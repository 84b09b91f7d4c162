/*
 * Serializable holder of the current node's host, port and id plus a connected flag. Because it is
 * passed as an extra, the receiving screen works on its own copy, and changes come back only
 * through the returned extra.
 */
package com.garralia.nathan.android_browser.utils;

import java.io.Serializable;

/**
 * The VPN node in use and whether it is connected. Passed to VpnActivity and back under
 * "vpnNodeManager".
 */
public class VpnNodeManager implements Serializable {
    private String host;
    private int port;
    private int id;
    /**
     * False until setVPNConnect(true) is called.
     */
    private boolean VPNConnect;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isVPNConnect() {
        return VPNConnect;
    }

    public void setVPNConnect(boolean VPNConnect) {
        this.VPNConnect = VPNConnect;
    }
}
