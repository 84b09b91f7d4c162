/*
 * Checks LocationService through Robolectric's location manager. With fine location granted and a
 * GPS last-known fix set, starting BrowserActivity must start the service. The service copies that
 * fix into the LocationBean singleton when created, follows later fixes, and stops following them
 * once destroyed. Values are read back from LocationBean as strings.
 */
package com.garralia.nathan.android_browser.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.garralia.nathan.android_browser.activity.BrowserActivity;
import com.garralia.nathan.android_browser.javaBean.LocationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void assertBean(String latitude, String longitude) {
        // LocationBean holds strings, so the latitude 22.5 must read back as "22.5".
        assertEquals(latitude, LocationBean.getInstance().getLatitude());
        assertEquals(longitude, LocationBean.getInstance().getLongitude());
    }

    @Test
    public void browserStartsServiceThatKeepsLastLocationUntilDestroyed() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and the last-known fix are set before BrowserActivity starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 22.5, 114.0));

        // Robolectric only records a started service and does not run it, so the next lines build
        // the service from that recorded intent.
        Robolectric.buildActivity(BrowserActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());

        // create() alone must already fill the bean from the last known fix.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, started).create();
        assertBean("22.5", "114.0");

        lm.simulateLocation(location(LocationManager.GPS_PROVIDER, 31.25, 121.5));
        // The idle delivers the simulated fix on the main looper, where the service's listener
        // receives it.
        shadowOf(Looper.getMainLooper()).idle();
        assertBean("31.25", "121.5");

        // After destroy, the fix 1.0/2.0 must not reach the bean, so the previous values stay.
        service.destroy();
        lm.simulateLocation(location(LocationManager.GPS_PROVIDER, 1.0, 2.0));
        shadowOf(Looper.getMainLooper()).idle();
        assertBean("31.25", "121.5");
    }
}
