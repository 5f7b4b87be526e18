/*
 * Holds three AppInfo lists (city, site and promote), none with setters. Each list stays null if
 * it was never filled.
 */
package com.dralaro.values;

import java.util.List;

/** 附近的城市/景区/推荐 */
public class MainAppData {
    private List<AppInfo> city;
    private List<AppInfo> site;
    private List<AppInfo> promote;

    public List<AppInfo> getCity() {
        return city;
    }

    public List<AppInfo> getSite() {
        return site;
    }

    public List<AppInfo> getPromote() {
        return promote;
    }
}
