/*
 * Requests the places around the one given by ds; this class only names the endpoint and its
 * parameter.
 */
package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.MainAppData;

/**
 * 地方 ds 附近的城市、景区和推荐的地方（近的在前）
 * OnNext(tag, MainAppData, total)
 */
public class ChuanYueTuiJianAPI extends ListenerAPI {
    private final String ds;

    public ChuanYueTuiJianAPI(int tag, String ds, OnNetRequestListener listener) {
        // This class defines neither onAnswer nor onFailed, so ListenerAPI supplies both and
        // receives the tag, the MainAppData class and the listener here.
        super(tag, MainAppData.class, listener);
        this.ds = ds;
    }

    @Override
    public void request() {
        get("ChuanYueTuiJian", null, "ds", ds);
    }
}
