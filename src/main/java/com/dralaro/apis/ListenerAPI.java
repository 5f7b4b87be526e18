/*
 * Base for requests that report through OnNetRequestListener. Subclasses only build the query in
 * request(), and onAnswer converts the data into beans of the class given at construction. A JSON
 * array becomes a list via toList and a JSON object becomes a single bean via toBean. Any other
 * data with code 0 becomes OnNext with null, and a non-zero code or a network error becomes
 * onFailed.
 */
package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.ConfigFiles;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用 OnNetRequestListener 回调的请求（可单独 request()，也可放进 TaskPool）：
 * 回答码 0 时 OnNext(tag, 数据, total)，数据是 bean 的列表（data 为数组）或一个 bean；
 * 其他回答码或网络错误时 onFailed(提示)
 */
abstract class ListenerAPI extends BaseAPI {
    /**
     * Echoed as the first OnNext argument, so one listener can tell several requests apart.
     */
    private final int tag;
    private final Class<?> bean;
    private final OnNetRequestListener listener;

    ListenerAPI(int tag, Class<?> bean, OnNetRequestListener listener) {
        this.tag = tag;
        this.bean = bean;
        this.listener = listener;
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        if (code != 0) {
            listener.onFailed(msg);
        } else if (data instanceof JSONArray) {
            listener.OnNext(tag, toList((JSONArray) data, bean), total);
        } else {
            listener.OnNext(tag, data instanceof JSONObject ? toBean((JSONObject) data, bean) : null, total);
        }
    }

    @Override
    protected void onFailed(String msg) {
        listener.onFailed(msg);
    }

    /**
     * 当前地方的 appKey
     */
    static String ds() {
        // Read on every call, so each request uses the place that is current at send time.
        return ConfigFiles.getConfigFiles().getDS();
    }
}
