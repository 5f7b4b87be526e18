/*
 * Requests every place of one type, 1 for cities or 2 for scenic areas, for the A-Z list.
 * ListenerAPI delivers the AppInfo list.
 */
package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.AppInfo;

/**
 * 某一类的全部地方（type 1 城市，2 景区），用于 A-Z 列表
 * OnNext(tag, AppInfo 的列表, total)
 */
public class OtherAppsAPI extends ListenerAPI {
    private final int type;

    public OtherAppsAPI(int tag, int type, OnNetRequestListener listener) {
        super(tag, AppInfo.class, listener);
        this.type = type;
    }

    @Override
    public void request() {
        get("OtherApps", null, "type", type);
    }
}
