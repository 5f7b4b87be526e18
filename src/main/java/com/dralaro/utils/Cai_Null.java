/*
 * Blank text and the literal text "null" both show as "暂无"; any other text is returned as is.
 */
package com.dralaro.utils;

/** 空文字显示 "暂无" */
public class Cai_Null {

    public static String setText(String s) {
        if (s == null || s.trim().length() == 0 || s.equals("null")) {
            return "暂无";
        }
        return s;
    }
}
