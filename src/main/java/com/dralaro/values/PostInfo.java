/*
 * Holds one article's read-only data: id, title, brief, url, creation time, tag, coordinates and a
 * nested TitleImageInfo. The nested class is also Serializable, so the object serializes as a
 * whole.
 */
package com.dralaro.values;

import java.io.Serializable;

/** 文章 */
public class PostInfo implements Serializable {
    private int id;
    private String title;
    private String brief;
    private String url;
    private String createdAt;
    private String tag;
    private double latitude;
    private double longitude;
    private TitleImageInfo titleImage;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public String getUrl() {
        return url;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getTag() {
        return tag;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public TitleImageInfo getTitleImage() {
        return titleImage;
    }

    /**
     * Returns the same titleImage object as getTitleImage, so the two getters are interchangeable.
     */
    public TitleImageInfo getTitleImageInfo() {
        return titleImage;
    }
}
