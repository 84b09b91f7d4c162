/*
 * Keeps the latest device position while the service runs. onCreate registers one listener with
 * the location manager for network updates, and also for GPS when GPS is enabled (otherwise
 * network again). When permission is held, it seeds the values from that provider's last known
 * fix. Every fix then goes through saveLocation, which writes the coordinates to this service's
 * fields and, as strings, to the shared LocationBean singleton. onBind returns null, so the
 * service is only started, not bound, and onDestroy unregisters the listener.
 */
package com.garralia.nathan.android_browser.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import com.garralia.nathan.android_browser.javaBean.LocationBean;

public class LocationService extends Service {

    private MediaPlayer player;

    //经度
    private double longitude;
    //纬度
    private double latitude;

    /**
     * The manager and listener are kept as fields so onDestroy can remove exactly the listener
     * that onCreate registered.
     */
    private LocationManager mLm;
    private MyLocationListener mListener;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //获取位置管理器
        mLm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //定义一个位置提供者使用的标准
        Criteria criteria = new Criteria();
        //设置精确度
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        //允许产生移动的花费
        criteria.setCostAllowed(true);
        mListener = new MyLocationListener();
        // Stays null if a SecurityException is thrown before a provider is chosen, which then
        // skips the last-known lookup below.
        String _bestProvider = null;
        // requestLocationUpdates throws SecurityException when location permission is missing; the
        // exception is caught and printed, so the service still starts.
        try {
            //事先对GPS和网络定位提供了监听器
            mLm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mListener);
            // With minTime 0 and minDistance 0, every fix the provider reports is delivered. GPS
            // is chosen when it is enabled, otherwise network.
            if (mLm.isProviderEnabled(LocationManager.GPS_PROVIDER)) { // GPS提供者处于开启状态
                mLm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mListener);
                _bestProvider = LocationManager.GPS_PROVIDER;
            } else { // 使用网络定位
                mLm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mListener);
                _bestProvider = LocationManager.NETWORK_PROVIDER;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // Returns early when neither fine nor coarse permission is granted, so
        // getLastKnownLocation is only reached with a permission held.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Consider calling
            //    ActivityCompat#requestPermissions
            // here to request the missing permissions, and then overriding
            //   publicvoid onRequestPermissionsResult(int requestCode, String[] permissions,
            //                                          int[] grantResults)
            // to handle the case where the user grants the permission. See the documentation
            // for ActivityCompat#requestPermissions for more details.
            return;
        }
        if (_bestProvider != null) {
            //这就当时已经获知最好的位置信息了
            Location _location = mLm.getLastKnownLocation(_bestProvider);
            //一开始的地方注册一个位置更新提供者事件，当时间变化时这个很有好处
            //其中四个参数是必须的，一个是位置提供者，第二个是最小刷新的时间间隔（从一个位置变化到另一个位置的时间差）（单位毫秒），第三个是最小的住处变换的距离（单位米），
            //第四个是一个接口，实现位置变换的时间比如说我希望从一个位置更换到另一个位置，我就可以在里面写上相应的代码
            mLm.requestLocationUpdates(_bestProvider, 0, 0, mListener);
            // getLastKnownLocation returns null when the provider has no cached fix; nothing is
            // saved then until the listener fires.
            if (_location != null)
                saveLocation(_location);
        }
    }

    /**
     * 保存经纬度
     */
    private void saveLocation(Location _location) {
        // Concatenating with an empty string below turns each double into its decimal text, e.g.
        // 31.2304 becomes "31.2304", the form LocationBean stores.
        longitude = _location.getLongitude();
        latitude = _location.getLatitude();
        LocationBean instance = LocationBean.getInstance();
        instance.setLatitude(_location.getLatitude()+"");
        instance.setLongitude(_location.getLongitude()+"");
    }

    /**
     * @function 实现位置监听事件，查看GPS的位置更新；
     */
    class MyLocationListener implements LocationListener {

        /**
         * Each new fix replaces the previous one in both the fields and LocationBean. Callbacks
         * arrive on the looper of the registering thread, here the one running onCreate.
         */
        @Override
        public void onLocationChanged(Location _location) {
            //位置变化时保存新的位置
            saveLocation(_location);
        }

        /**
         * Provider and status changes are ignored; only position fixes update the stored values.
         */
        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle b) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // removeUpdates unregisters the listener from every provider it was added to. It needs
            // this same instance, so it must run before mListener is cleared.
            mLm.removeUpdates(mListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        mListener = null;
    }

}
