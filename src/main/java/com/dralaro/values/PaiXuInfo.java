/*
 * Holds a title, a key string and a tag flag, all mutable. The strings are null and tag is false
 * until set.
 */
package com.dralaro.values;

/** 排序条件 */
public class PaiXuInfo {
    private String title;
    private String key;
    private boolean tag;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }
}
