/*
 * Requests articles of one type for a place, with optional paging and search term, and lets
 * ListenerAPI deliver a PostInfo list. Every public constructor funnels into the private one,
 * which leaves page, count, appKey or sq null when they are not given. request() substitutes the
 * current place when appKey is null.
 */
package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.PostInfo;

/**
 * 文章列表：类型 type（34 攻略，33 热门，62 特产，63 美食，64 快报，67 品牌；0 全部），
 * 地方 appKey（默认当前地方，含其下各区域），新的在前，page 从 1 开始（不给时是全部），可按搜索词 sq
 * OnNext(tag, PostInfo 的列表, total)
 */
public class PostListAPI extends ListenerAPI {
    private final int type;
    /**
     * Boxed so that a constructor without paging can leave page and count null instead of choosing
     * a number.
     */
    private final Integer page, count;
    private final String appKey, sq;

    public PostListAPI(int tag, int type, OnNetRequestListener listener) {
        this(tag, type, null, null, null, null, listener);
    }

    /**
     * @param appId 地方的 id（不发送：地方由 appKey 定）
     */
    public PostListAPI(int tag, int type, String appKey, String appId, OnNetRequestListener listener) {
        // appId is accepted but dropped, and only appKey reaches the query.
        this(tag, type, null, null, appKey, null, listener);
    }

    public PostListAPI(int tag, int type, int page, int count, OnNetRequestListener listener) {
        this(tag, type, page, count, null, null, listener);
    }

    public PostListAPI(int tag, int type, int page, int count, String sq, OnNetRequestListener listener) {
        // Search form: the current place is used, since appKey stays null.
        this(tag, type, page, count, null, sq, listener);
    }

    private PostListAPI(int tag, int type, Integer page, Integer count, String appKey, String sq,
                        OnNetRequestListener listener) {
        super(tag, PostInfo.class, listener);
        this.type = type;
        this.page = page;
        this.count = count;
        this.appKey = appKey;
        this.sq = sq;
    }

    @Override
    public void request() {
        get("PostList", null, "ds", appKey == null ? ds() : appKey, "type", type, "page", page, "count", count, "sq", sq);
    }
}
