/*
 * Requests one page of pictures attached to id with the given attachType and converts the JSON
 * array into AssetsPicInfo beans for PicDownLoadIF.getInfo(total, list). The static answer method
 * holds that conversion so that MeiRiPicListAPI and PicListNewAPI can reuse it. A non-zero code or
 * non-array data yields (0, null), the same as a network failure.
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;
import com.dralaro.values.AssetsPicInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * 图片列表：属于 id 的某类图片（attachType 2 机构实景，3 机构时光，4 地方实景，5 地方时光，6 景点实景），
 * 新的在前，page 从 1 开始；有 token 时带 liked、mine
 * 回调 (总数, 列表)；出错或网络错误时为 (0, null)
 */
public class PicListAPI extends BaseAPI {
    private final int id, attachType, page, count;
    /**
     * May be null. With a token, the server adds the liked and mine flags to each picture.
     */
    private final String token;
    private final MyInterface.PicDownLoadIF picDownLoadIF;

    public PicListAPI(int id, int attachType, int page, int count, String token,
                      MyInterface.PicDownLoadIF picDownLoadIF) {
        this.id = id;
        this.attachType = attachType;
        this.page = page;
        this.count = count;
        this.token = token;
        this.picDownLoadIF = picDownLoadIF;
    }

    @Override
    public void request() {
        get("PicList", token, "id", id, "attachType", attachType, "page", page, "count", count);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        answer(picDownLoadIF, code, total, data);
    }

    @Override
    protected void onFailed(String msg) {
        picDownLoadIF.getInfo(0, null);
    }

    /**
     * 图片列表的回答交给调用方
     */
    static void answer(MyInterface.PicDownLoadIF picDownLoadIF, int code, int total, Object data) throws JSONException {
        // A zero code with an object instead of an array is treated as a failure, not as an empty
        // list.
        if (code != 0 || !(data instanceof JSONArray)) {
            picDownLoadIF.getInfo(0, null);
            return;
        }
        // total is the server's overall count, not the size of this page, so callers can page on
        // with it.
        List<AssetsPicInfo> list = toList((JSONArray) data, AssetsPicInfo.class);
        picDownLoadIF.getInfo(total, list);
    }
}
