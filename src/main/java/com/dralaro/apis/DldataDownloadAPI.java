/*
 * Fetches the offline data package info for site and turns the JSON object into a DldataBean for
 * DldataIF.getInfo. A non-zero code or non-object data is routed through onFailed, so the caller
 * sees null for server errors and network errors alike.
 */
package com.dralaro.apis;

import com.dralaro.values.DldataBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 景区 site（appKey）的离线数据包信息：版本、主机、数据地址、背景和简介语音
 * 回调 getInfo(DldataBean)；出错或网络错误时为 null
 */
public class DldataDownloadAPI extends BaseAPI {
    private final String site;
    private final DldataIF dldataIF;

    public DldataDownloadAPI(String site, DldataIF dldataIF) {
        this.site = site;
        this.dldataIF = dldataIF;
    }

    @Override
    public void request() {
        get("DldataDownload", null, "site", site);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        // onFailed ignores msg and only delivers null.
        if (code != 0 || !(data instanceof JSONObject)) {
            onFailed(msg);
            return;
        }
        dldataIF.getInfo(toBean((JSONObject) data, DldataBean.class));
    }

    @Override
    protected void onFailed(String msg) {
        dldataIF.getInfo(null);
    }

    public interface DldataIF {
        void getInfo(DldataBean result);
    }
}
