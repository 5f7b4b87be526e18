/*
 * Checks the read and write storage permissions together. When both are held, the callback fires
 * at once. Otherwise the activity asks for them, and the callback is kept until the activity
 * forwards its permission result to registActivityResult. A second checkPermission made before
 * that result arrives replaces the stored activity and callback.
 */
package com.dralaro.utils.picloctionpic;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dralaro.utils.Utils;

/**
 * 读写存储权限: 已有则直接 onSuccess, 否则申请, 结果经 registActivityResult 转回来.
 */
public class AlxPermissionHelper {
    private static final int REQUEST_STORAGE = 2001;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Activity activity;
    private AskPermissionCallBack callBack;

    public interface AskPermissionCallBack {
        void onSuccess();

        void onFailed();
    }

    public AlxPermissionHelper() {
    }

    public void checkPermission(Activity activity, AskPermissionCallBack callBack) {
        boolean granted = true;
        // Every permission in the list must be granted, and one missing permission triggers a
        // request for both.
        for (String p : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            callBack.onSuccess();
            return;
        }
        this.activity = activity;
        this.callBack = callBack;
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_STORAGE);
    }

    /** activity 的 onRequestPermissionsResult 转到这里 */
    public void registActivityResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_STORAGE || callBack == null) {
            return;
        }
        AskPermissionCallBack cb = callBack;
        // Cleared before calling out, so a repeated or late result for the same request code is
        // ignored.
        callBack = null;
        // An empty result array, such as one from an interrupted request, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            cb.onSuccess();
        } else {
            Utils.showToast(activity, "请在权限管理中设置存储权限");
            cb.onFailed();
        }
    }
}
