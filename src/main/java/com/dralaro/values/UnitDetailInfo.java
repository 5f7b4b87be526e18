/*
 * Holds the full detail of one unit: ids, type, name, text fields, price and contact strings, a
 * saygood count, coordinates, a list of ImageInfo and a nested AppInfo. Only hasData and allTag
 * have setters, so every other field is read-only once the object is filled. ImageInfo and AppInfo
 * are Serializable too, so the whole object graph can go through Java serialization.
 */
package com.dralaro.values;

import java.io.Serializable;
import java.util.List;

/** 单位详情 */
public class UnitDetailInfo implements Serializable {
    private int unit_id;
    private int unit_type;
    private String unit_name;
    private String brief;
    private String thumb_url;
    private String address;
    private String tag;
    private String introduction;
    /**
     * Prices are kept as Strings, and no numeric parsing happens here.
     */
    private String price_average;
    private String price_info;
    private String open_time;
    private String contact_info;
    private String traffic_info;
    private int saygood;
    private double latitude;
    private double longitude;
    /**
     * Null if never filled, so check it before iterating.
     */
    private List<ImageInfo> images;
    private AppInfo app;
    /**
     * Both flags start false and change only through their setters, independently of the data
     * fields.
     */
    private boolean hasData;
    private boolean allTag;

    public int getUnit_id() {
        return unit_id;
    }

    public int getUnit_type() {
        return unit_type;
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

    public String getAddress() {
        return address;
    }

    public String getTag() {
        return tag;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getPrice_average() {
        return price_average;
    }

    public String getPrice_info() {
        return price_info;
    }

    public String getOpen_time() {
        return open_time;
    }

    public String getContact_info() {
        return contact_info;
    }

    public String getTraffic_info() {
        return traffic_info;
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

    public List<ImageInfo> getImages() {
        return images;
    }

    public AppInfo getApp() {
        return app;
    }

    public boolean isHasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public boolean isAllTag() {
        return allTag;
    }

    public void setAllTag(boolean allTag) {
        this.allTag = allTag;
    }
}
