/*
 * Requests one page of pictures of attachType under id without any token, so the items lack the
 * per-user flags. It reuses PicListAPI.answer for parsing. Callers get (total, list) on success
 * and (0, null) on any server or network failure.
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;

import org.json.JSONException;

/**
 * 景点等的图片（不带 token 的 PicListAPI）：属于 id 的 attachType 类图片，新的在前
 * 回调 (总数, 列表)；出错或网络错误时为 (0, null)
 */
public class PicListNewAPI extends BaseAPI {
    /**
     * page counts from 1, and count is the page size.
     */
    private final int id, attachType, page, count;
    private final MyInterface.PicDownLoadIF picDownLoadIF;

    public PicListNewAPI(int id, int attachType, int page, int count, MyInterface.PicDownLoadIF picDownLoadIF) {
        this.id = id;
        this.attachType = attachType;
        this.page = page;
        this.count = count;
        this.picDownLoadIF = picDownLoadIF;
    }

    @Override
    public void request() {
        get("PicListNew", null, "id", id, "attachType", attachType, "page", page, "count", count);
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
