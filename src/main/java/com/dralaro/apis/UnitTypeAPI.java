/*
 * Queries units of one category with sort, paging, radius, search text and filters, and delivers
 * UnitDetailInfo lists. Four public constructors fill different subsets of the parameters, and all
 * of them pass through the private constructor, which stores the values unchanged. request()
 * resolves the place and the coordinates only when it runs. A null ds falls back to the inherited
 * ds(), and a null lat or lng falls back to the LocationInfo singleton, so a request made later
 * picks up the position current at that time.
 */
package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.UnitDetailInfo;

/**
 * 分类的机构：typeId 0 全部，1 景区，2 美食，3 酒店，4 休闲，5 购物；地方 ds（默认当前地方，含其下各区域）；
 * sortby "distance" 由近到远（从 lat,lng，默认设备位置），"favor" 赞多的在前；page 从 1 开始
 * 可选：nearby 米以内；搜索词 sq；筛选 qp {"params":{"minCost","maxCost","minSG","tags":"3,7"}}
 * OnNext(tag, UnitDetailInfo 的列表, total)
 */
public class UnitTypeAPI extends ListenerAPI {
    /**
     * nearby is a plain int, so constructors without it pass 0 instead of leaving it out. page and
     * count are plain ints too, so they are always sent.
     */
    private final int typeId, page, count, nearby;
    private final String ds, sortby, sq, qp;
    /**
     * Boxed so that null can mean "use the device position". Only the last public constructor sets
     * them.
     */
    private final Double lat, lng;

    public UnitTypeAPI(int tag, int typeId, int page, int count, String ds, String sortby,
                       OnNetRequestListener listener) {
        this(tag, typeId, page, count, ds, sortby, null, null, 0, null, null, listener);
    }

    public UnitTypeAPI(int tag, int typeId, int page, int count, String sortby, String sq, String qp, int nearby,
                       OnNetRequestListener listener) {
        this(tag, typeId, page, count, null, sortby, sq, qp, nearby, null, null, listener);
    }

    public UnitTypeAPI(int tag, int typeId, int page, int count, String sortby, int nearby,
                       OnNetRequestListener listener) {
        this(tag, typeId, page, count, null, sortby, null, null, nearby, null, null, listener);
    }

    /**
     * @param nearby 以 (lat, lng) 为中心的半径（米）
     */
    public UnitTypeAPI(int tag, int typeId, int page, int count, String sortby, int nearby, double lat, double lng,
                       OnNetRequestListener listener) {
        // The double arguments autobox into lat and lng, which makes request() use them instead of
        // LocationInfo.
        this(tag, typeId, page, count, null, sortby, null, null, nearby, lat, lng, listener);
    }

    private UnitTypeAPI(int tag, int typeId, int page, int count, String ds, String sortby, String sq, String qp,
                        int nearby, Double lat, Double lng, OnNetRequestListener listener) {
        super(tag, UnitDetailInfo.class, listener);
        this.typeId = typeId;
        this.page = page;
        this.count = count;
        this.ds = ds;
        this.sortby = sortby;
        this.sq = sq;
        this.qp = qp;
        this.nearby = nearby;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public void request() {
        // Read even when both coordinates are given. lat and lng each fall back on their own,
        // although the constructors set both or neither.
        LocationInfo here = LocationInfo.getInstance();
        get("UnitType", null, "ds", ds == null ? ds() : ds, "typeId", typeId, "page", page, "count", count,
                "sortby", sortby, "lat", lat == null ? here.getLat() : lat, "lng", lng == null ? here.getLng() : lng,
                "nearby", nearby, "sq", sq, "qp", qp);
    }
}
