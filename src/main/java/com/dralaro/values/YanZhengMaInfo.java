/*
 * Pairs a token string with an Android Bitmap, both mutable. The class is not Serializable, and
 * Bitmap itself is not Java-serializable.
 */
package com.dralaro.values;

import android.graphics.Bitmap;

/** 验证码 */
public class YanZhengMaInfo {
    private String token;
    private Bitmap bitmap;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
