/*
 * Groups the downloads still to be done: a list of zip URLs, two AudioBean lists (bgA and bfA) and
 * a hasData flag. Every field has a setter, so callers build and change it directly.
 */
package com.dralaro.values;

import java.io.Serializable;
import java.util.List;

/** 需要下载的离线数据 */
public class DataDownloadUrl implements Serializable {
    private List<String> zipUrl;
    private List<AudioBean> bgA;
    private List<AudioBean> bfA;
    /**
     * Defaults to false and is set on its own, not computed from the lists.
     */
    private boolean hasData;

    public List<String> getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(List<String> zipUrl) {
        this.zipUrl = zipUrl;
    }

    public List<AudioBean> getBgA() {
        return bgA;
    }

    public void setBgA(List<AudioBean> bgA) {
        this.bgA = bgA;
    }

    public List<AudioBean> getBfA() {
        return bfA;
    }

    public void setBfA(List<AudioBean> bfA) {
        this.bfA = bfA;
    }

    public boolean isHasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }
}
