/*
 * Holds one record: id, area, description, head image and nickname, publish time, an images
 * string, a date string and coordinates. Most fields have setters, but headimg, nickname, latitude
 * and longitude do not, so those are read-only.
 */
package com.dralaro.values;

import java.io.Serializable;

/** 足迹 */
public class ZuJiDataBean implements Serializable {
    private int id;
    private String area;
    private String description;
    private String headimg;
    private String nickname;
    private String publish_at;
    /**
     * images is a single String, not a list, so any splitting into separate images is left to the
     * caller.
     */
    private String images;
    /**
     * datestr is stored on each record as well as on the grouping ZuJiBean, and nothing here keeps
     * the two in sync.
     */
    private String datestr;
    private double latitude;
    private double longitude;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPublish_at() {
        return publish_at;
    }

    public void setPublish_at(String publish_at) {
        this.publish_at = publish_at;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getDatestr() {
        return datestr;
    }

    public void setDatestr(String datestr) {
        this.datestr = datestr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
