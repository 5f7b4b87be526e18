/*
 * Carries a single read-only title, null until the object is filled.
 */
package com.dralaro.values;

/** 快报 */
public class LunBoGuangGaoInfo {
    private String title;

    public String getTitle() {
        return title;
    }
}
