/*
 * Requests one page of the user's favourites with the token and converts the JSON array into
 * ShouCangBean items for ShouCangListIF. A non-zero code, non-array data or a network failure all
 * give null. A successful answer gives whatever toList builds from the array.
 */
package com.dralaro.apis;

import com.dralaro.values.ShouCangBean;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * 我的收藏，后收藏的在前，page 从 1 开始；用 token2
 * 每项 id 为机构或文章的 id，unit_type 1 景区，2 其他机构，-1 文章
 * 回调 (列表)；未登录、出错或网络错误时为 null
 */
public class ShouCangListAPI extends BaseAPI {
    private final int page, count;
    private final String token;
    private final ShouCangListIF listIF;

    public interface ShouCangListIF {
        void shouCangList(List<ShouCangBean> result);
    }

    public ShouCangListAPI(int page, int count, String token, ShouCangListIF listIF) {
        this.page = page;
        this.count = count;
        this.token = token;
        this.listIF = listIF;
    }

    @Override
    public void request() {
        get("ShouCangList", token, "page", page, "count", count);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        // Server errors and network failures are reduced to the same null, so the code itself is
        // not passed on.
        listIF.shouCangList(code == 0 && data instanceof JSONArray ? toList((JSONArray) data, ShouCangBean.class) : null);
    }

    @Override
    protected void onFailed(String msg) {
        listIF.shouCangList(null);
    }
}
