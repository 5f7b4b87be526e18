package com.dralaro.values;

import java.io.Serializable;

/** 相册图片 */
public class XiangCeBean implements Serializable {
    private String thumb_url;
    private double latitude;
    private double longitude;

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
