/*
 * Carries one uploaded picture record with its counters and uploader. Every field is read-only
 * except saygood and liked, which callers can update in place. user is a nested UserInfo, which is
 * also Serializable, so the whole object can go through Java serialization.
 */
package com.dralaro.values;

import java.io.Serializable;

/** 用户上传的图片 */
public class AssetsPicInfo implements Serializable {
    private int id;
    private String title;
    private String createdAt;
    private String fileInfo;
    private String url;
    private String fileExt;
    private boolean type;
    private int saygood;
    /**
     * liked and mine are ints, not booleans, and read 0 until filled.
     */
    private int liked;
    private int mine;
    private UserInfo user;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getFileInfo() {
        return fileInfo;
    }

    public String getUrl() {
        return url;
    }

    public String getFileExt() {
        return fileExt;
    }

    public boolean isType() {
        return type;
    }

    public int getSaygood() {
        return saygood;
    }

    public void setSaygood(int saygood) {
        this.saygood = saygood;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getMine() {
        return mine;
    }

    public UserInfo getUser() {
        return user;
    }
}
