/*
 * Turns a latitude/longitude pair into a locality name with the platform Geocoder, returning an
 * empty string when the lookup fails or finds nothing.
 */
package com.garralia.nathan.android_browser.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

public class AnalysisAddressUtils {

    public static String lonAndLat2Address(Context context, double latitude, double longitude) {
        String LocalityName = "";
        Geocoder geoCoder = new Geocoder(context);
        List<Address> addList = null;
        try {
            // At most one result is requested; an IOException from the lookup leaves addList null.
            addList = geoCoder.getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.out.println("addList.size===>" + (addList == null ? 0 : addList.size()));
        // With at most one address, the loop takes that address's locality. getLocality can itself
        // return null, and that null is then returned.
        if (addList != null && addList.size() > 0) {
            for (int j = 0; j < addList.size(); j++) {
                LocalityName = (addList.get(j)).getLocality();
            }
        }

        return LocalityName;
    }

}
