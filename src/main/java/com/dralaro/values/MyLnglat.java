/*
 * Stores an immutable longitude/latitude pair built from doubles or from strings.
 */
package com.dralaro.values;

import java.io.Serializable;

/** 经纬度点 */
public class MyLnglat implements Serializable {
    private double lng;
    private double lat;

    public MyLnglat(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }

    /**
     * Trims and then parses each string, so " 116.4 " gives 116.4, while a null or non-numeric
     * string throws. The order is lng first, then lat.
     */
    public MyLnglat(String lng, String lat) {
        this(Double.parseDouble(lng.trim()), Double.parseDouble(lat.trim()));
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    @Override
    public String toString() {
        return "MyLnglat{lng=" + lng + ", lat=" + lat + "}";
    }
}
