/*
 * Runs as a started service that listens to every enabled location provider except passive. Each
 * fix is stored in the shared LocationInfo singleton and then broadcast. At start, the newest
 * cached fix among those providers is applied, so listeners get a position before the first live
 * update. Each fix also starts a background Geocoder lookup, and its address causes a second
 * broadcast only when it differs from the stored one. onDestroy stops the updates.
 */
package com.dralaro.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import com.dralaro.utils.BaiDuLatLng;
import com.dralaro.utils.Mlog;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.LocationInfo;

import java.util.List;

/**
 * 定位服务：系统 LocationManager 的位置写进 LocationInfo（glat/glng 为 GPS 坐标，离线导览图和离线数据用；
 * lat/lng 换算为百度坐标，地图用；addr 为 Geocoder 给的地址），然后广播
 * "com.hollysmary.locupdate.map." + APPKEY
 */
public class LocationService extends Service implements LocationListener {
    /**
     * The manager is kept so that onDestroy can unregister this listener from it.
     */
    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound, so no binder is returned.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = null;
            for (String provider : locationManager.getProviders(true)) {
                // passive 只是转来其他来源的位置
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;
                }
                // The minimum time is 5000 ms and the minimum distance 5 m. Callbacks come to this
                // service on the thread that registered, which is the main thread here.
                locationManager.requestLocationUpdates(provider, 5000, 5, this);
                Location l = locationManager.getLastKnownLocation(provider);
                // Keeps the newest cached fix by timestamp: a fix at time 2000 replaces one at
                // 1000, and a null fix is skipped.
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            // 先用最近一次的位置
            if (last != null) {
                onLocationChanged(last);
            }
        } catch (SecurityException e) {
            // Without the permission, the first request throws, so no later provider is registered
            // and no cached fix is applied.
            Mlog.d("没有定位权限");
        }
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationInfo info = LocationInfo.getInstance();
        info.setGlat(location.getLatitude());
        info.setGlng(location.getLongitude());
        // bd[0] is the converted latitude and bd[1] the converted longitude.
        double[] bd = new BaiDuLatLng().wgsToBd(location.getLatitude(), location.getLongitude());
        info.setLat(bd[0]);
        info.setLng(bd[1]);
        // The first broadcast carries only the new coordinates; the address follows later through
        // AddrTask.
        sendUpdate();
        new AddrTask().execute(location);
    }

    private void sendUpdate() {
        sendBroadcast(new Intent("com.hollysmary.locupdate.map." + ConfigFiles.getConfigFiles().getAPPKEY()));
    }

    /**
     * 地址在后台查，变了再广播一次
     */
    private class AddrTask extends AsyncTask<Location, Void, String> {
        @Override
        protected String doInBackground(Location... params) {
            try {
                // Asks for one result. Any exception, such as having no network, ends as null, so
                // no broadcast follows.
                List<Address> list = new Geocoder(getApplicationContext()).getFromLocation(params[0].getLatitude(), params[0].getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    return list.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String addr) {
            // This runs on the main thread. A null or unchanged address sends nothing, so
            // listeners are not woken twice for the same place.
            if (addr != null && !addr.equals(LocationInfo.getInstance().getAddr())) {
                LocationInfo.getInstance().setAddr(addr);
                sendUpdate();
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
