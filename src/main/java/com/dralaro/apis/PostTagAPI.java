/*
 * Requests one page of the current place's articles carrying tag tagId, newest first, returned as
 * PostInfo beans through ListenerAPI.
 */
package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.PostInfo;

/**
 * 带标签 tagId 的文章（如 338 开屏广告），当前地方的，新的在前，page 从 1 开始
 * OnNext(tag, PostInfo 的列表, total)
 */
public class PostTagAPI extends ListenerAPI {
    /**
     * tagId is the article tag sent to the server, not the listener echo value tag.
     */
    private final int tagId, page, count;

    public PostTagAPI(int tag, int tagId, int page, int count, OnNetRequestListener listener) {
        super(tag, PostInfo.class, listener);
        this.tagId = tagId;
        this.page = page;
        this.count = count;
    }

    @Override
    public void request() {
        get("PostTag", null, "ds", ds(), "tagId", tagId, "page", page, "count", count);
    }
}
