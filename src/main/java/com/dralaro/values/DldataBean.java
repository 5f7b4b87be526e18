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

    public void setVersion(String version) {
        this.version = version;
    }

    public String getHost1() {
        return host1;
    }

    public void setHost1(String host1) {
        this.host1 = host1;
    }

    public String getHost2() {
        return host2;
    }

    public void setHost2(String host2) {
        this.host2 = host2;
    }

    public String getHost3() {
        return host3;
    }

    public void setHost3(String host3) {
        this.host3 = host3;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public List<AudioBean> getBackgroundAudioes() {
        return backgroundAudioes;
    }

    public void setBackgroundAudioes(List<AudioBean> backgroundAudioes) {
        this.backgroundAudioes = backgroundAudioes;
    }

    public List<AudioBean> getBriefAudioes() {
        return briefAudioes;
    }

    public void setBriefAudioes(List<AudioBean> briefAudioes) {
        this.briefAudioes = briefAudioes;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }
}
