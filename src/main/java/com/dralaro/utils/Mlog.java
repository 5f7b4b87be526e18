/*
 * Writes debug lines under one tag; a null message is logged as "null".
 */
package com.dralaro.utils;

import android.util.Log;

/** 调试日志 */
public class Mlog {
    private static final String TAG = "smart_neimenggu";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
