/*
 * Sends this install's versionCode to the server and handles the answer itself instead of through
 * a callback. onAnswer expects a JSONObject with hasNew, versionName, notes and url, and either
 * shows a dialog or, when tell is set, a toast. Any nonzero code or non-object data goes to
 * onFailed, which stays silent unless tell is true. The download is handed to whatever app handles
 * ACTION_VIEW for the url.
 */
package com.dralaro.apis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dralaro.utils.Utils;

import org.json.JSONObject;

/**
 * 检查更新：把本机的 versionCode 发给服务器，有新版本时自己弹出对话框
 * tell 为 true 时，已是最新或检查失败也提示一下（启动时传 false，不打扰）
 */
public class UpDateAPI extends BaseAPI {
    private final Activity activity;
    private final boolean tell;

    public UpDateAPI(Activity activity, boolean tell) {
        this.activity = activity;
        this.tell = tell;
    }

    @Override
    public void request() {
        // If the package lookup throws, the request still goes out, carrying 0 as the version.
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        get("UpDate", null, "versionCode", versionCode);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        if (code != 0 || !(data instanceof JSONObject)) {
            onFailed(msg);
            return;
        }
        JSONObject info = (JSONObject) data;
        if (info.optBoolean("hasNew")) {
            // The isNull checks keep a JSON null from reaching optString, which would not give the
            // empty notes or the null url used here. With a null url, the download button only
            // closes the dialog.
            showDialog(info.optString("versionName"), info.isNull("notes") ? "" : info.optString("notes"),
                    info.isNull("url") ? null : info.optString("url"));
        } else if (tell) {
            Utils.showToast(activity, "已是最新版本");
        }
    }

    @Override
    protected void onFailed(String msg) {
        // No toast once the activity is finishing, for example when the answer arrives after the
        // user has left the screen.
        if (tell && !activity.isFinishing()) {
            Utils.showToast(activity, "检查更新失败");
        }
    }

    // 新版本对话框：下载交给浏览器
    private void showDialog(String versionName, String notes, final String url) {
        // Showing a dialog on a finishing activity can throw, so the update offer is dropped in
        // that case.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 v" + versionName)
                .setMessage(notes)
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (url == null) {
                            return;
                        }
                        // Caught because the device may have no app that handles the url's scheme.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            Utils.showToast(activity, "没有可以下载的浏览器");
                        }
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
