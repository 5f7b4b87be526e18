package com.dralaro.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Share of one screen's content (a page link with title, text and picture). openShare() offers
 * the platforms in a plain dialog, shares to the chosen one and toasts the outcome.
 */
public class UMengShareUtil {

	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA };
	private static final String[] PLATFORM_NAMES = { "微信好友", "微信朋友圈", "QQ", "新浪微博" };

	private final Activity activity;
	private String title, text, imageUrl, targetUrl;

	public UMengShareUtil(Activity activity) {
		this.activity = activity;
	}

	/** Sets what the next share sends; any part may be null. */
	public void setShareContent(String title, String text, String imageUrl, String targetUrl) {
		this.title = title;
		this.text = text;
		this.imageUrl = imageUrl;
		this.targetUrl = targetUrl;
	}

	/** Shows the platform choice; choosing one shares to it. */
	public void openShare() {
		if (activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(PLATFORM_NAMES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(PLATFORMS[which]);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void share(SHARE_MEDIA platform) {
		ShareAction action = new ShareAction(activity).setPlatform(platform)
				.setCallback(shareListener);
		if (!isEmpty(targetUrl)) {
			UMWeb web = new UMWeb(targetUrl);
			web.setTitle(isEmpty(title) ? " " : title);
			web.setDescription(isEmpty(text) ? " " : text);
			if (!isEmpty(imageUrl)) {
				web.setThumb(new UMImage(activity, imageUrl));
			}
			action.withMedia(web);
		} else {
			// No page to link to: share the words alone.
			StringBuilder sb = new StringBuilder();
			if (!isEmpty(title)) {
				sb.append(title);
			}
			if (!isEmpty(text)) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(text);
			}
			action.withText(sb.toString());
		}
		action.share();
	}

	/** Hands a platform client's answer on to the share service. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
	}

	private final UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
		}
	};

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
