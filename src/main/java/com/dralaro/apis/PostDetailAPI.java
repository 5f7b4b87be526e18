package com.dralaro.apis;

import com.dralaro.utils.taskpool.OnNetRequestListener;
import com.dralaro.values.PostInfo;

/**
 * 一篇文章（url 是服务器给出的网页）
 * OnNext(tag, PostInfo, total)；没有这篇时 onFailed(提示)
 */
public class PostDetailAPI extends ListenerAPI {
    private final int rid;

    /**
     * @param appkey 文章所在的地方（不发送：文章按 id 找）
     */
    public PostDetailAPI(int tag, String appkey, int rid, OnNetRequestListener listener) {
        super(tag, PostInfo.class, listener);
        this.rid = rid;
    }

    @Override
    public void request() {
        get("PostDetail", null, "id", rid);
    }
}
