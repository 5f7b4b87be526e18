/*
 * Holds a read-only id and title, which are 0 and null until filled.
 */
package com.dralaro.values;

/** 标签 */
public class TagInfo {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
