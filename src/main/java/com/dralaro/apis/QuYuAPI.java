package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.QuyuInfo;

/**
 * 区域：当前地方下一级的区域（unit_name 名称，unit_app_key 用作 UnitTypeAPI 的 ds）
 * OnNext(tag, QuyuInfo 的列表, total)，没有下一级时为空列表
 */
public class QuYuAPI extends ListenerAPI {

    public QuYuAPI(int tag, OnNetRequestListener listener) {
        super(tag, QuyuInfo.class, listener);
    }

    @Override
    public void request() {
        get("QuYu", null, "ds", ds());
    }
}
