/*
 * Holds one city or scenic-spot record that ORMLite maps to the appinfo table. ORMLite fills
 * annotated fields directly when it loads rows, so fields without setters are still stored and
 * restored. Only some fields have setters, so the others are read-only to callers.
 */
package com.dralaro.values;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** 应用(城市/景区)信息, 也是本地表 appinfo */
@DatabaseTable(tableName = "appinfo")
public class AppInfo implements Serializable {
    /**
     * id = true makes id the primary key, so two objects with the same id map to one row.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String appKey;
    @DatabaseField
    private String title;
    @DatabaseField
    private String brief;
    @DatabaseField
    private int rangeFlag;
    @DatabaseField
    private int relativeId;
    @DatabaseField
    private String sortKey;
    @DatabaseField
    private String titleImageUrl;
    @DatabaseField
    private int saygood;
    /**
     * Latitude and longitude are doubles and read 0.0 until a value is set or loaded.
     */
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;
    @DatabaseField
    private String downloadQRCode;

    /**
     * ORMLite needs a no-argument constructor to create an instance for each row it reads.
     */
    public AppInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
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

    public int getRangeFlag() {
        return rangeFlag;
    }

    public void setRangeFlag(int rangeFlag) {
        this.rangeFlag = rangeFlag;
    }

    public int getRelativeId() {
        return relativeId;
    }

    public String getSortKey() {
        return sortKey;
    }

    public String getTitleImageUrl() {
        return titleImageUrl;
    }

    public int getSaygood() {
        return saygood;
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

    public String getDownloadQRCode() {
        return downloadQRCode;
    }

    @Override
    public String toString() {
        // Prints only id, appKey, title and rangeFlag, so two objects with the same output may
        // still differ in other fields.
        return "AppInfo{id=" + id + ", appKey=" + appKey + ", title=" + title + ", rangeFlag=" + rangeFlag + "}";
    }
}
