/*
 * Constants shared by the offline data download service and its receiver: broadcast actions, extra
 * keys, and the status codes 1 for success and 2 for failure.
 */
package com.dralaro.services.lixiandata;

public class LiXianConfig {
    public static final String ACTION_GB_LIXIAN = "com.dralaro.guangbo.action.lixian";
    public static final String ACTION_FU_LIXIAN = "com.dralaro.fuwu.action.lixianDownload";
    public static final String DOWNLOAD_STATUS = "download_status";
    public static final String DOWNLOAD_APPKEY = "download_appkey";
    public static final String DOWNLOAD_ACACHE = "download_acache";
    public static final String DOWNLOAD_LOADING = "loading";
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int DOWNLOAD_FAILED = 2;
}
