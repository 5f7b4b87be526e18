/*
 * Gets one page of the user's footprints grouped by day and converts the JSON array into ZuJiBean
 * objects with toList. It works like XiangCheAPI: code 0 with an array reports (true, list), and
 * any other answer or a failed request reports (false, null).
 */
package com.dralaro.apis;

import com.dralaro.values.ZuJiBean;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * 我的足迹：按天分组，新的在前；每组是 datestr（yyyy-MM-dd）和那天的足迹 datas，page 从 1 开始
 * 回调 (true, 列表)；未登录、出错或网络错误时为 (false, null)
 */
public class ZuJiListAPI extends BaseAPI {
    private final String token;
    private final int page, count;
    private final OnZujiListener listener;

    public interface OnZujiListener {
        void zujiResult(boolean success, List<ZuJiBean> result);
    }

    public ZuJiListAPI(String token, int page, int count, OnZujiListener listener) {
        this.token = token;
        this.page = page;
        this.count = count;
        this.listener = listener;
    }

    @Override
    public void request() {
        get("ZuJiList", token, "page", page, "count", count);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        if (code != 0 || !(data instanceof JSONArray)) {
            listener.zujiResult(false, null);
            return;
        }
        // total is not used, so no overall count reaches the listener.
        listener.zujiResult(true, toList((JSONArray) data, ZuJiBean.class));
    }

    @Override
    protected void onFailed(String msg) {
        listener.zujiResult(false, null);
    }
}
