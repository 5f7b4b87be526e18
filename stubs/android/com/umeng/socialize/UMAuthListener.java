/*
 * A plain stand-in of the sign-in/share SDK for this project (no network, no platform clients).
 * Only the members the app calls exist. UMAuthListener: the answer of
 * UMShareAPI.getPlatformInfo, delivered on the main thread.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

    /** The account data of the platform's user (keys: see UMShareAPI.getPlatformInfo). */
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
