/*
 * Keeps one shared record of the user's position: two coordinate pairs and an address string.
 * getInstance lazily creates the single object and returns it on every call, so values set
 * anywhere are seen by every reader. Before any setter runs, the coordinates read 0.0 and addr is
 * null.
 */
package com.dralaro.values;

/** 用户当前位置 (lat/lng 地图坐标, glat/glng 第二套坐标) */
public class LocationInfo {
    private static LocationInfo instance;

    private double lat;
    private double lng;
    private double glat;
    private double glng;
    private String addr;

    private LocationInfo() {
    }

    /**
     * synchronized means concurrent first calls still create only one instance.
     */
    public static synchronized LocationInfo getInstance() {
        if (instance == null) {
            instance = new LocationInfo();
        }
        return instance;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getGlat() {
        return glat;
    }

    public void setGlat(double glat) {
        this.glat = glat;
    }

    public double getGlng() {
        return glng;
    }

    public void setGlng(double glng) {
        this.glng = glng;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
