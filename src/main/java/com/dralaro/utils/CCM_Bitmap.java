/*
 * Bitmap helpers for scaling to a fixed size, rounding corners with a mask, decoding a file shrunk
 * to fit a box, and saving as JPEG.
 */
package com.dralaro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 图片工具 */
public class CCM_Bitmap {

    /** 缩放到 w x h */
    public static Bitmap PicZoom(Bitmap bmp, int w, int h) {
        return Bitmap.createScaledBitmap(bmp, w, h, true);
    }

    /** 圆角, pixels 为圆角半径 (超过一半边长即为圆形) */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The radius is capped at half the shorter side: a 100x60 bitmap with pixels 50 gets r =
        // 30, which gives fully round ends.
        float r = Math.min(pixels, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f);
        canvas.drawRoundRect(new RectF(rect), r, r, paint);
        // SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn, so the
        // corners outside it stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /** 读图片并按比例缩小到 maxW x maxH 以内 */
    public static Bitmap ratio(String path, float maxW, float maxH) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        int sample = 1;
        // The sample size doubles while halving once more would still reach the maximum. For
        // 4000x3000 into 800x600 it goes to 2, then 4, and stops because 500 and 375 are under the
        // limits, decoding about 1000x750.
        while (w / (sample * 2) >= maxW || h / (sample * 2) >= maxH) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        // A path that cannot be decoded gives null.
        if (bmp == null) {
            return null;
        }
        // The exact fit follows: in that example scale is 0.8 and the result 800x600; Math.max
        // keeps each side at least 1 pixel.
        float scale = Math.min(maxW / bmp.getWidth(), maxH / bmp.getHeight());
        if (scale < 1) {
            bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                    Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        }
        return bmp;
    }

    /** 保存为 JPEG, 需要时建上级目录 */
    public static void getBitmapToFile(Bitmap bitmap, String path) {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            // Saves at JPEG quality 90; write errors are printed, not thrown, so the caller cannot
            // tell that a save failed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
