/*
 * Plain stand-in of the map SDK's coordinate value for this project (no renderer here): a
 * latitude/longitude pair in the map's own coordinates. Only the members the app calls.
 */
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
