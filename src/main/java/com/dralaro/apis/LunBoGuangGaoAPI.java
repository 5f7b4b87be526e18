/*
 * Requests one page of the current place's bulletin titles as LunBoGuangGaoInfo beans. ListenerAPI
 * does the parsing and the callbacks.
 */
package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.LunBoGuangGaoInfo;

/**
 * 首页快报条：当前地方最新的快报（文章类型 64）的标题，page 从 1 开始
 * OnNext(tag, LunBoGuangGaoInfo 的列表, total)
 */
public class LunBoGuangGaoAPI extends ListenerAPI {
    /**
     * page counts from 1, and count is the page size.
     */
    private final int page, count;

    public LunBoGuangGaoAPI(int tag, int page, int count, OnNetRequestListener listener) {
        super(tag, LunBoGuangGaoInfo.class, listener);
        this.page = page;
        this.count = count;
    }

    @Override
    public void request() {
        get("LunBoGuangGao", null, "ds", ds(), "page", page, "count", count);
    }
}
