/*
 * Requests filter tags for the institutions matching sq in the current place, delivered as TagInfo
 * beans through ListenerAPI.
 */
package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.TagInfo;

/**
 * 搜索的筛选标签：当前地方里与 sq 相符的机构带的标签（服务器把这次请求记作一次搜索，用于热词）
 * OnNext(tag, TagInfo 的列表, total)
 */
public class SearchTagsAPI extends ListenerAPI {
    /**
     * Sent as is; a null or empty term is not checked here.
     */
    private final String sq;

    public SearchTagsAPI(int tag, String sq, OnNetRequestListener listener) {
        super(tag, TagInfo.class, listener);
        this.sq = sq;
    }

    @Override
    public void request() {
        get("SearchTags", null, "ds", ds(), "sq", sq);
    }
}
