/*
 * Posts the id of a footprint to delete, with the user's token, and reduces the answer to one of
 * three values for OnZujiDeteleListener.
 */
package com.dralaro.apis;

/**
 * 删除自己的足迹
 * 回调 1 成功，0 服务器不收（没有这个足迹、不是自己的、未登录），-1 网络错误
 */
public class ZuJiDeteleAPI extends BaseAPI {
    private final String token;
    private final int id;
    private final OnZujiDeteleListener listener;

    public interface OnZujiDeteleListener {
        void zujiDetele(int code);
    }

    public ZuJiDeteleAPI(String token, int id, OnZujiDeteleListener listener) {
        this.token = token;
        this.id = id;
        this.listener = listener;
    }

    @Override
    public void request() {
        post("ZuJiDetele", token, "id", id);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        // Every nonzero code collapses to 0, whatever its cause. The reason is dropped, and msg is
        // not passed on.
        listener.zujiDetele(code == 0 ? 1 : 0);
    }

    @Override
    protected void onFailed(String msg) {
        listener.zujiDetele(-1);
    }
}
