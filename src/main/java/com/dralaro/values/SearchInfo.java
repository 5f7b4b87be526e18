/*
 * Holds an id, a searchKey and a title, each with a setter. id starts at 0 and the strings start
 * at null.
 */
package com.dralaro.values;

/** 搜索提示 */
public class SearchInfo {
    private int id;
    private String searchKey;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
