/*
 * Converts a photo's EXIF orientation tag into the clockwise degrees needed to show it upright.
 */
package com.dralaro.utils.picloctionpic;

import android.media.ExifInterface;

/** 图片加载相关工具 */
public class AlxImageLoader {

    /** 照片的 EXIF 旋转角度 (0/90/180/270), 读不到为 0 */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Normal, undefined, flipped and transposed orientations all give 0.
                default:
                    return 0;
            }
        } catch (Exception e) {
            // A missing or unreadable file also gives 0.
            return 0;
        }
    }
}
