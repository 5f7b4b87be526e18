/*
 * A plain stand-in of the sign-in/share SDK for this project (no network, no platform clients).
 * Only the members the app calls exist. SHARE_MEDIA: the platforms the app signs in with or
 * shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /** WeChat (sign-in and chat share). */
    WEIXIN,
    /** WeChat moments (share only). */
    WEIXIN_CIRCLE,
    QQ,
    /** Sina Weibo. */
    SINA
}
