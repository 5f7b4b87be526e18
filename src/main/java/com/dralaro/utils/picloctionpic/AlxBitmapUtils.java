/*
 * Registers an existing image file in the system image index, optionally asks the media scanner to
 * process it, and returns the file's absolute path. The insert's result is not used, so success
 * and failure look the same to the caller.
 */
package com.dralaro.utils.picloctionpic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/** 图片工具 */
public class AlxBitmapUtils {

    /**
     * 把图片文件登记到系统相册 (MediaStore), notify 为 true 时再通知媒体扫描.
     * 返回文件路径 (调用方按路径复制它).
     */
    public static String insertImage(Context context, ContentResolver cr, File file, boolean notify)
            throws FileNotFoundException {
        // A null file, or anything that is not a regular file, is reported as
        // FileNotFoundException before the index is touched.
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_TAKEN is in milliseconds, while DATE_ADDED and DATE_MODIFIED are in seconds, hence
        // the division by 1000.
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
        try {
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            // 相册登记失败不影响使用这张图片
            e.printStackTrace();
        }
        if (notify) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return file.getAbsolutePath();
    }
}
