/*
 * Appends a width parameter to web image URLs.
 */
package com.dralaro.utils;

/** 服务器图片的指定宽度地址 */
public class PicDictToll {

    /** 网络地址加上宽度参数 w, 本地路径和 null 原样返回 */
    public static String getUrl(String url, int width) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        // For width 200, a URL with no query gets "?w=200" and one with a query gets "&w=200".
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "w=" + width;
    }
}
