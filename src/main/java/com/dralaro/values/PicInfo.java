/*
 * Pairs a picture path with an add flag, both mutable.
 */
package com.dralaro.values;

import java.io.Serializable;

/** 待上传或浏览的图片 */
public class PicInfo implements Serializable {
    private String picPath;
    private boolean add;

    public PicInfo() {
    }

    public PicInfo(String picPath, boolean add) {
        this.picPath = picPath;
        this.add = add;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    /** picPath 的文件名 */
    public String getPicName() {
        // Takes the text after the last '/', so "/a/b.jpg" gives "b.jpg". A path without '/' comes
        // back whole (index -1 + 1 = 0), and a path ending in '/' gives "".
        return picPath == null ? null : picPath.substring(picPath.lastIndexOf('/') + 1);
    }
}
