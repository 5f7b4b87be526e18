/*
 * Asks the server for the place closest to a position and reports the result through AppNearIF.
 */
package com.dralaro.apis;

import android.content.Context;

import com.dralaro.values.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离位置 (lat, lng) 最近的城市或景区
 * 回调 appNearInfo(true, 地方)；出错时 (false, null)
 */
public class AppNearAPI extends BaseAPI {
    private final String lat, lng;
    private final AppNearIF appNearIF;

    public AppNearAPI(Context context, String lat, String lng, AppNearIF appNearIF) {
        this.lat = lat;
        this.lng = lng;
        this.appNearIF = appNearIF;
    }

    /**
     * lat and lng are sent as query parameters; send leaves out a null one.
     */
    @Override
    public void request() {
        get("AppNear", null, "lat", lat, "lng", lng);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        // A non-zero code, or data that is missing or not an object, ends in onFailed, so the
        // callback gets (false, null).
        if (code != 0 || !(data instanceof JSONObject)) {
            onFailed(msg);
            return;
        }
        // A JSONException from toBean propagates to BaseAPI, which then calls onFailed, so the
        // caller still receives (false, null).
        appNearIF.appNearInfo(true, toBean((JSONObject) data, AppInfo.class));
    }

    @Override
    protected void onFailed(String msg) {
        appNearIF.appNearInfo(false, null);
    }

    public interface AppNearIF {
        void appNearInfo(boolean tag, AppInfo result);
    }
}
