/*
 * Groups a read-only list of ZuJiDataBean under one read-only date string.
 */
package com.dralaro.values;

import java.util.List;

/** 一天的足迹 */
public class ZuJiBean {
    private String datestr;
    private List<ZuJiDataBean> datas;

    public String getDatestr() {
        return datestr;
    }

    public List<ZuJiDataBean> getDatas() {
        return datas;
    }
}
