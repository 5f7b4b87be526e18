/*
 * Combines an AppInfo with a nested Detail that holds two URL strings. Neither class has setters
 * or implements Serializable.
 */
package com.dralaro.values;

/** 城市名片 */
public class CityFaceInfo {
    private AppInfo appInfo;
    private Detail detail;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public Detail getDetail() {
        return detail;
    }

    /** 名片详情 */
    public static class Detail {
        private String titleImageUrl;
        private String detailUrl;

        public String getTitleImageUrl() {
            return titleImageUrl;
        }

        public String getDetailUrl() {
            return detailUrl;
        }
    }
}
