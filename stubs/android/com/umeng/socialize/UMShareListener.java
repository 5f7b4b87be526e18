/*
 * A plain stand-in of the sign-in/share SDK for this project (no network, no platform clients).
 * Only the members the app calls exist. UMShareListener: the outcome of ShareAction.share(),
 * delivered on the main thread.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onResult(SHARE_MEDIA platform);

    void onError(SHARE_MEDIA platform, Throwable t);
}
