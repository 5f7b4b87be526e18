/*
 * Computes the great-circle distance between two points and formats it for display.
 */
package com.dralaro.utils;

import java.util.Locale;

/** 两点间距离 */
public class LatLngToM {
    /**
     * The WGS-84 equatorial radius in metres.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /** 两点间距离, 单位米 (haversine) */
    public double gps2m(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat1 - radLat2;
        double dLng = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(dLng / 2), 2)));
        return s * EARTH_RADIUS;
    }

    /** 距离文字: 1 公里以内 "350m", 以上 "1.2km" */
    public String gps2String(double lat1, double lng1, double lat2, double lng2) {
        double m = gps2m(lat1, lng1, lat2, lng2);
        // The check runs before rounding, so 999.6 m shows as "1000m", while 1234 m shows as
        // "1.2km".
        if (m < 1000) {
            return Math.round(m) + "m";
        }
        return String.format(Locale.US, "%.1fkm", m / 1000);
    }
}
