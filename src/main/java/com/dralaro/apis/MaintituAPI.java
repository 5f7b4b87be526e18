/*
 * Requests the current place's theme info. ListenerAPI turns the object into a MainInfo and passes
 * it to OnNext with the given tag.
 */
package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.MainInfo;

/**
 * 当前地方的主题信息
 * OnNext(tag, MainInfo, total)
 */
public class MaintituAPI extends ListenerAPI {

    public MaintituAPI(int tag, OnNetRequestListener listener) {
        super(tag, MainInfo.class, listener);
    }

    @Override
    public void request() {
        get("Maintitu", null, "ds", ds());
    }
}
