/*
 * Pairs a read-only audio id with its url, which read 0 and null until filled.
 */
package com.dralaro.values;

import java.io.Serializable;

/** 离线数据包中的语音 */
public class AudioBean implements Serializable {
    private int id;
    private String url;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
