/*
 * Carries one entry's read-only data: ids and type codes, names and image strings, a comment with
 * its time, tags, a count gn and coordinates. Only hasData and allTag have setters, so they are
 * the only fields callers can change after the object is filled. The class is not Serializable.
 */
package com.dralaro.values;

/** 实时推荐 */
public class ShiShiTuiJianInfo {
    private int id;
    private int rtype;
    private int unit_type;
    private String rname;
    private String rimg;
    private String headimg;
    private String nickname;
    private String comment;
    private String comment_at;
    /**
     * tags is one String, not a list, so any splitting is left to whoever reads it.
     */
    private String tags;
    private int gn;
    private double latitude;
    private double longitude;
    /**
     * Both flags default to false and are set independently of the data fields.
     */
    private boolean hasData;
    private boolean allTag;

    public int getId() {
        return id;
    }

    public int getRtype() {
        return rtype;
    }

    public int getUnit_type() {
        return unit_type;
    }

    public String getRname() {
        return rname;
    }

    public String getRimg() {
        return rimg;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getComment() {
        return comment;
    }

    public String getComment_at() {
        return comment_at;
    }

    public String getTags() {
        return tags;
    }

    public int getGn() {
        return gn;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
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
