/*
 * Removes a favourite by type and rid and reduces the answer to 1 when the server returns code 0,
 * and to 0 otherwise. Network failures report 0 as well, so the caller learns only whether the
 * removal happened, not why it did not.
 */
package com.dralaro.apis;

/**
 * 取消收藏：type 1 机构，2 文章；rid 为其 id；用 token2
 * 回调 1 已取消，0 没有取消（未登录、本来没有收藏或网络错误）
 */
public class ShouCangCancelAPI extends BaseAPI {
    private final int rid, type;
    private final String token;
    private final ShouCangCancelIF cancelIF;

    public interface ShouCangCancelIF {
        void shouCangCancel(int code);
    }

    public ShouCangCancelAPI(int rid, int type, String token, ShouCangCancelIF cancelIF) {
        this.rid = rid;
        this.type = type;
        this.token = token;
        this.cancelIF = cancelIF;
    }

    @Override
    public void request() {
        post("ShouCangCancel", token, "type", type, "rid", rid);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        cancelIF.shouCangCancel(code == 0 ? 1 : 0);
    }

    @Override
    protected void onFailed(String msg) {
        cancelIF.shouCangCancel(0);
    }
}
