/*
 * Describes one menu entry with an id, a title, an int titleIconRes and a tag flag, all with
 * setters. The ints start at 0 and tag starts false until set.
 */
package com.dralaro.values;

import java.io.Serializable;

/** 分类菜单 */
public class MenuInfo implements Serializable {
    private int id;
    private String title;
    private int titleIconRes;
    private boolean tag;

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

    public int getTitleIconRes() {
        return titleIconRes;
    }

    public void setTitleIconRes(int titleIconRes) {
        this.titleIconRes = titleIconRes;
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }
}
