/*
 * Requests one page of the institutions nearest to unitId as UnitDetailInfo beans through
 * ListenerAPI.
 */
package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.UnitDetailInfo;

/**
 * 推荐：离机构 unitId 最近的其他机构，page 从 1 开始
 * OnNext(tag, UnitDetailInfo 的列表, total)
 */
public class RecommendListAPI extends ListenerAPI {
    private final int unitId, count, page;

    /**
     * Mind the argument order: count comes before page here, while the query sends page first.
     */
    public RecommendListAPI(int tag, int unitId, int count, int page, OnNetRequestListener listener) {
        super(tag, UnitDetailInfo.class, listener);
        this.unitId = unitId;
        this.count = count;
        this.page = page;
    }

    @Override
    public void request() {
        get("RecommendList", null, "id", unitId, "page", page, "count", count);
    }
}
