package com.dralaro.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows the "no network" notice as soon as it is constructed. Closing it only closes the dialog.
 */
public class NoNetDialog {

	public NoNetDialog(Context context) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage("网络不可用，请检查网络设置后重试")
				.setPositiveButton("确定", null)
				.show();
	}
}
