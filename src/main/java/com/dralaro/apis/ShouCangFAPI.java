/*
 * Asks with a token-bearing GET whether an item is in the favourites and reports 1 or 0 to
 * ShouCangFIF.
 */
package com.dralaro.apis;

/**
 * 是否已收藏：type 1 机构，2 文章；rid 为其 id；用 token2
 * 回调 1 已收藏，0 没有收藏（出错或网络错误时也是 0）
 */
public class ShouCangFAPI extends BaseAPI {
    private final int rid, type;
    private final String token;
    private final ShouCangFIF shouCangFIF;

    public interface ShouCangFIF {
        void hasShouCang(int code);
    }

    public ShouCangFAPI(int rid, int type, String token, ShouCangFIF shouCangFIF) {
        this.rid = rid;
        this.type = type;
        this.token = token;
        this.shouCangFIF = shouCangFIF;
    }

    @Override
    public void request() {
        get("ShouCangF", token, "type", type, "rid", rid);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        // Only a zero code whose data is exactly Boolean true counts; data that is a string
        // "true", a number or null all gives 0.
        shouCangFIF.hasShouCang(code == 0 && Boolean.TRUE.equals(data) ? 1 : 0);
    }

    @Override
    protected void onFailed(String msg) {
        shouCangFIF.hasShouCang(0);
    }
}
