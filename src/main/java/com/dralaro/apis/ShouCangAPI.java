/*
 * Adds an institution or article to the favourites under the given token and collapses every
 * outcome into 1 for success or 0 otherwise. Because the server code is dropped, a caller cannot
 * tell an existing favourite apart from a login or network problem.
 */
package com.dralaro.apis;

/**
 * 收藏：type 1 机构，2 文章；rid 为其 id；用 token2
 * 回调 1 收藏成功，0 没有成功（未登录、已收藏、没有这一项或网络错误）
 */
public class ShouCangAPI extends BaseAPI {
    private final int rid, type;
    private final String token;
    private final ShouCangIF shouCangIF;

    public interface ShouCangIF {
        void isShouCangSuccess(int code);
    }

    public ShouCangAPI(int rid, int type, String token, ShouCangIF shouCangIF) {
        this.rid = rid;
        this.type = type;
        this.token = token;
        this.shouCangIF = shouCangIF;
    }

    @Override
    public void request() {
        post("ShouCang", token, "type", type, "rid", rid);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        shouCangIF.isShouCangSuccess(code == 0 ? 1 : 0);
    }

    @Override
    protected void onFailed(String msg) {
        shouCangIF.isShouCangSuccess(0);
    }
}
