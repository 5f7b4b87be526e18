package com.dralaro.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog. Set the texts, create it once, then show and cancel it as often as
 * needed. show() and cancel() before create() do nothing.
 */
public class LoadingProgressDialog {
	private ProgressDialog dialog;
	private Context context;
	private String title;
	private String message;

	public LoadingProgressDialog() {
	}

	public void setTitle(String title) {
		this.title = title;
		if (dialog != null) {
			dialog.setTitle(title);
		}
	}

	public void setMessage(String message) {
		this.message = message;
		if (dialog != null) {
			dialog.setMessage(message);
		}
	}

	/**
	 * @param theme the dialog theme, 0 = default
	 */
	public void create(Context context, int theme) {
		this.context = context;
		dialog = new ProgressDialog(context, theme);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		if (title != null) {
			dialog.setTitle(title);
		}
		if (message != null) {
			dialog.setMessage(message);
		}
	}

	public void show() {
		if (dialog == null || dialog.isShowing()) {
			return;
		}
		// 所属界面已关闭时不再显示
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog.show();
	}

	public void cancel() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}
}
