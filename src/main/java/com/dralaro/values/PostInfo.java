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

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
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

    public TitleImageInfo getTitleImage() {
        return titleImage;
    }

    public void setTitleImage(TitleImageInfo titleImage) {
        this.titleImage = titleImage;
    }

    public TitleImageInfo getTitleImageInfo() {
        return titleImage;
    }
}
