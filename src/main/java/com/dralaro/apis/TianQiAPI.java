/*
 * Requests the current place's three-day weather as TianQiInfo beans, delivered by ListenerAPI to
 * OnNext with the given tag.
 */
package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.TianQiInfo;

/**
 * 当前地方三天的天气，今天在前
 * OnNext(tag, TianQiInfo 的列表, total)
 */
public class TianQiAPI extends ListenerAPI {

    public TianQiAPI(int tag, OnNetRequestListener listener) {
        super(tag, TianQiInfo.class, listener);
    }

    @Override
    public void request() {
        get("TianQi", null, "ds", ds());
    }
}
