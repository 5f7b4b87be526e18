/*
 * Holds a thumbnail URL and a file name for one image, both mutable and null until set. It is the
 * element type of UnitDetailInfo.images.
 */
package com.dralaro.values;

import java.io.Serializable;

/** 图片 */
public class ImageInfo implements Serializable {
    private String thumb_url;
    private String file_name;

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }
}
