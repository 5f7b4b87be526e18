/*
 * Lists the units that carry one tag, with optional paging, and delivers them as UnitDetailInfo to
 * an OnNetRequestListener. The three public constructors all pass through the private one.
 * Arguments a constructor does not take are stored as null, and request() sends the fields as they
 * are.
 */
package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.UnitDetailInfo;

/**
 * 带标签 tagId 的机构（如 1 附近轮播，25 必游景点，336 猜你喜欢），地方 appKey 的（默认当前地方），
 * page 从 1 开始；不给 page、count 时是全部
 * OnNext(tag, UnitDetailInfo 的列表, total)
 */
public class UnitTagAPI extends ListenerAPI {
    private final int tagId;
    /**
     * Boxed so that null can mean "not given". The first constructor autoboxes its ints, so its
     * requests always carry both page and count.
     */
    private final Integer page, count;
    private final String appKey;

    public UnitTagAPI(int tag, int tagId, int page, int count, OnNetRequestListener listener) {
        this(tag, tagId, page, count, null, listener);
    }

    public UnitTagAPI(int tag, int tagId, String appKey, OnNetRequestListener listener) {
        this(tag, tagId, null, null, appKey, listener);
    }

    public UnitTagAPI(int tag, int tagId, OnNetRequestListener listener) {
        this(tag, tagId, null, null, null, listener);
    }

    private UnitTagAPI(int tag, int tagId, Integer page, Integer count, String appKey, OnNetRequestListener listener) {
        super(tag, UnitDetailInfo.class, listener);
        this.tagId = tagId;
        this.page = page;
        this.count = count;
        this.appKey = appKey;
    }

    /**
     * With no appKey, the current place is read from the inherited ds() when the request runs, not
     * when the object is built.
     */
    @Override
    public void request() {
        get("UnitTag", null, "ds", appKey == null ? ds() : appKey, "tagId", tagId, "page", page, "count", count);
    }
}
