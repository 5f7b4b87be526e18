/*
 * Holds one saved item's read-only data: id, unit type, app key, name, brief, thumbnail URL,
 * saygood count and coordinates. No field has a setter, so instances can only be read once they
 * are filled. The class is Serializable.
 */
package com.dralaro.values;

import java.io.Serializable;

/** 收藏 */
public class ShouCangBean implements Serializable {
    private int id;
    private int unit_type;
    private String appkey;
    private String unit_name;
    private String brief;
    private String thumb_url;
    private int saygood;
    private double latitude;
    private double longitude;

    public int getId() {
        return id;
    }

    public int getUnit_type() {
        return unit_type;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public String getBrief() {
        return brief;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public int getSaygood() {
        return saygood;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
