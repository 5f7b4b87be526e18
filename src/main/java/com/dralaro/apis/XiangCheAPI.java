/*
 * Gets one page of the user's photo entries and converts the JSON array into XiangCeBean objects
 * with toList. Any answer other than code 0 with an array, including a JSON object or null data,
 * reports (false, null). onFailed does the same, so a null list always means failure.
 */
package com.dralaro.apis;

import com.dralaro.values.XiangCeBean;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * 我的相册：自己发过的图片（thumb_url 与位置），新的在前，page 从 1 开始
 * 回调 (true, 列表，没有图片时为空列表)；未登录、出错或网络错误时为 (false, null)
 */
public class XiangCheAPI extends BaseAPI {
    private final String token;
    private final int page, count;
    private final OnXiangCeListener listener;

    public interface OnXiangCeListener {
        void xiangCeResult(boolean success, List<XiangCeBean> xiangCeBeans);
    }

    public XiangCheAPI(String token, int page, int count, OnXiangCeListener listener) {
        this.token = token;
        this.page = page;
        this.count = count;
        this.listener = listener;
    }

    @Override
    public void request() {
        get("XiangChe", token, "page", page, "count", count);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        // Example: code 0 with data [] reaches toList. Code 0 with {} or code 2 with [] returns
        // (false, null) here.
        if (code != 0 || !(data instanceof JSONArray)) {
            listener.xiangCeResult(false, null);
            return;
        }
        listener.xiangCeResult(true, toList((JSONArray) data, XiangCeBean.class));
    }

    @Override
    protected void onFailed(String msg) {
        listener.xiangCeResult(false, null);
    }
}
