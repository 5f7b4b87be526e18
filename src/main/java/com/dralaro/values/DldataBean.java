/*
 * Describes an offline data package: version, three host strings, dataUrl, two AudioBean lists and
 * siteId. Every field is read-only except siteId, which callers can overwrite after the object is
 * filled. The lists hold Serializable AudioBean elements, so the whole object serializes.
 */
package com.dralaro.values;

import java.io.Serializable;
import java.util.List;

/** 离线数据包信息 */
public class DldataBean implements Serializable {
    private String version;
    private String host1;
    private String host2;
    private String host3;
    private String dataUrl;
    private List<AudioBean> backgroundAudioes;
    private List<AudioBean> briefAudioes;
    private int siteId;

    public String getVersion() {
        return version;
    }

    public String getHost1() {
        return host1;
    }

    public String getHost2() {
        return host2;
    }

    public String getHost3() {
        return host3;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public List<AudioBean> getBackgroundAudioes() {
        return backgroundAudioes;
    }

    public List<AudioBean> getBriefAudioes() {
        return briefAudioes;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }
}
