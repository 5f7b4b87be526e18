/*
 * A plain stand-in of the sign-in/share SDK for this project (no network, no platform clients).
 * Only the members the app calls exist. UMImage: a picture (by URL) attached to a share.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}
