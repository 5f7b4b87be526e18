/*
 * A plain stand-in of the sign-in/share SDK for this project (no network, no platform clients).
 * Only the members the app calls exist. ShareAction: one share to one platform; share() reports
 * the outcome to the callback on the main looper (success whenever there is something to share).
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        boolean hasContent = (text != null && text.length() > 0)
                || (web != null && web.getUrl() != null && web.getUrl().length() > 0);
        UMShareAPI.get(activity).share(platform, hasContent, callback);
    }
}
