/*
 * Holds a unit name, a unit app key and a tag flag, all mutable. The strings are null and tag is
 * false until set, and the class is not Serializable.
 */
package com.dralaro.values;

/** 区域条件 */
public class QuyuInfo {
    private String unit_name;
    private String unit_app_key;
    private boolean tag;

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public String getUnit_app_key() {
        return unit_app_key;
    }

    public void setUnit_app_key(String unit_app_key) {
        this.unit_app_key = unit_app_key;
    }

    public boolean isTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }
}
