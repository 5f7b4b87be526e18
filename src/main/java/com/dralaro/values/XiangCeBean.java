/*
 * Holds a read-only thumbnail URL and coordinates. The doubles read 0.0 and the URL null until
 * filled.
 */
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

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
