/*
 * Deletes one of the user's own pictures by id. The server's answer code reaches
 * PicDeleteIF.isDone unchanged, so 3 means the picture belongs to someone else, while -1 marks a
 * network failure rather than a server answer.
 */
package com.dralaro.apis;

/**
 * 删除自己的图片
 * 回调 0 成功，1 没有这张图片，2 未登录，3 不是自己的图片，-1 网络错误
 */
public class PicDeleteAPI extends BaseAPI {
    private final String token;
    private final int picId;
    private final PicDeleteIF picDeleteIF;

    public interface PicDeleteIF {
        void isDone(int result);
    }

    public PicDeleteAPI(String token, int picId, PicDeleteIF picDeleteIF) {
        this.token = token;
        this.picId = picId;
        this.picDeleteIF = picDeleteIF;
    }

    @Override
    public void request() {
        post("PicDelete", token, "id", picId);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        picDeleteIF.isDone(code);
    }

    @Override
    protected void onFailed(String msg) {
        picDeleteIF.isDone(-1);
    }
}
