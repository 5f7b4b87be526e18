/*
 * Wraps one AppInfo, exposed read-only and null until filled.
 */
package com.dralaro.values;

/** 当前地点的主信息 */
public class MainInfo {
    private AppInfo appInfo;

    public AppInfo getAppInfo() {
        return appInfo;
    }
}
