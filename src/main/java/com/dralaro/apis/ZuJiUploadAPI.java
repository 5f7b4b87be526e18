/*
 * Posts one footprint with its text, image keys, address, coordinates and time, authorised by
 * token. id decides whether it is new or edited. The outcome goes to OnZujiUploadListener as 1, 0
 * or -1. Any answer with code 0 is success regardless of data, so no new id is passed back.
 */
package com.dralaro.apis;

/**
 * 保存足迹：id 为 0 时新建，否则修改自己的那个足迹；images 为上传键（逗号分隔），
 * time 为 null 时是现在（新建）或不变（修改），也可以是 "2017.5.3  14:7" 这样的时间
 * 回调 1 成功，0 服务器不收（没有图片、时间不对、不是自己的、未登录），-1 网络错误
 */
public class ZuJiUploadAPI extends BaseAPI {
    private final String token, content, images, addr, time;
    private final int id;
    private final double lat, lng;
    private final OnZujiUploadListener listener;

    public interface OnZujiUploadListener {
        void zujiUpload(int code);
    }

    public ZuJiUploadAPI(String token, int id, String content, String images, String addr,
                         double lat, double lng, String time, OnZujiUploadListener listener) {
        this.token = token;
        this.id = id;
        this.content = content;
        this.images = images;
        this.addr = addr;
        this.lat = lat;
        this.lng = lng;
        this.time = time;
        this.listener = listener;
    }

    @Override
    public void request() {
        // lat and lng are primitive doubles, so unlike the strings they can never be null. A
        // caller without a position sends 0.0.
        post("ZuJiUpload", token, "id", id, "content", content, "images", images, "addr", addr,
                "lat", lat, "lng", lng, "time", time);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        listener.zujiUpload(code == 0 ? 1 : 0);
    }

    @Override
    protected void onFailed(String msg) {
        listener.zujiUpload(-1);
    }
}
