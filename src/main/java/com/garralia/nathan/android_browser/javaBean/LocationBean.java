/*
 * Single shared holder of the last latitude and longitude, reached through getInstance. Both
 * values stay null until they are set.
 */
package com.garralia.nathan.android_browser.javaBean;

/**
 * 最后一次定位的经纬度 (as text), filled by LocationService.
 */
public class LocationBean {
    private static LocationBean mInstance;

    private String latitude;
    private String longitude;

    private LocationBean() {
    }

    /**
     * Synchronized, so two first calls at the same time still create only one instance.
     */
    public static synchronized LocationBean getInstance() {
        if (mInstance == null) {
            mInstance = new LocationBean();
        }
        return mInstance;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
