/*
 * Requests one page of the current place's recently commented items, each with its latest comment,
 * as ShiShiTuiJianInfo beans through ListenerAPI.
 */
package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.ShiShiTuiJianInfo;

/**
 * 实时推荐：当前地方有人评论过的机构、景区和文章，各带最新的一条评论，最近评论的在前，page 从 1 开始
 * OnNext(tag, ShiShiTuiJianInfo 的列表, total)
 */
public class ShishiTuiJianAPI extends ListenerAPI {
    /**
     * page counts from 1, and count is the page size.
     */
    private final int page, count;

    public ShishiTuiJianAPI(int tag, int page, int count, OnNetRequestListener listener) {
        super(tag, ShiShiTuiJianInfo.class, listener);
        this.page = page;
        this.count = count;
    }

    @Override
    public void request() {
        get("ShishiTuiJian", null, "ds", ds(), "page", page, "count", count);
    }
}
