/*
 * Requests one page of all pictures under place dsId, newest first. It hands the answer to
 * PicListAPI.answer, so it is parsed like the other picture lists. Server errors and network
 * failures both reach PicDownLoadIF.getInfo as (0, null).
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;

import org.json.JSONException;

/**
 * 每日美图：地方 dsId 的所有图片（地方、机构、景点的），新的在前，page 从 1 开始
 * 回调 (总数, 列表)；出错或网络错误时为 (0, null)
 */
public class MeiRiPicListAPI extends BaseAPI {
    /**
     * dsId is a numeric place id, not the appKey string that the current-place requests send.
     */
    private final int dsId, page, count;
    private final MyInterface.PicDownLoadIF picDownLoadIF;

    public MeiRiPicListAPI(int dsId, int page, int count, MyInterface.PicDownLoadIF picDownLoadIF) {
        this.dsId = dsId;
        this.page = page;
        this.count = count;
        this.picDownLoadIF = picDownLoadIF;
    }

    @Override
    public void request() {
        get("MeiRiPicList", null, "dsId", dsId, "page", page, "count", count);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        PicListAPI.answer(picDownLoadIF, code, total, data);
    }

    @Override
    protected void onFailed(String msg) {
        picDownLoadIF.getInfo(0, null);
    }
}
