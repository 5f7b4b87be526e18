package com.dralaro.values;

import android.os.Environment;

/** 全局常量 */
public class Values {
    /** 服务器地址, 以 "/" 结尾 (测试时可改) */
    public static String HOST = "http://127.0.0.1:8080/";

    /** 应用在外部存储上的根目录 */
    public static String SDCARD_DIR = Environment.getExternalStorageDirectory() + "/TravelGuide";

    /** 当前地点的中心坐标, 0 表示未设置 */
    public static double DS_LAT;
    public static double DS_LNG;

    /** ACache 中下载二维码地址的键 */
    public static String QRCODEURL = "qrCodeUrl";

    /** 服务器上的文件地址 */
    public static String FILE_HOST() {
        return HOST + "files/";
    }

    /** SDCARD_DIR 下的子目录, 以 "/" 结尾 */
    public static String SDCARD_FILE(String sub) {
        return SDCARD_DIR + "/" + sub + "/";
    }
}
