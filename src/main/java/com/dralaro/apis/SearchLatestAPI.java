/*
 * Requests typeahead suggestions for sq in the current place and returns them as SearchInfo beans,
 * with a page count from SearchHotAPI.pages. sq is echoed in every callback, including failures,
 * so a caller that sends one request per edit can match each answer to the text it was made for.
 */
package com.dralaro.apis;

import com.dralaro.values.SearchInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * 输入提示：含有 sq 的最近搜索过的词（最近的在前），再是名字含有 sq 的机构和文章，page 从 1 开始
 * 回调 (列表, 总页数, sq)；出错或网络错误时为 (null, 0, sq)
 */
public class SearchLatestAPI extends BaseAPI {
    private final String sq;
    /**
     * count is sent as the page size and is also used to turn total into the page count.
     */
    private final int page, count;
    private final searchLatestIF latestIF;

    public interface searchLatestIF {
        void onPostExecute(List<SearchInfo> result, int allPage, String sq);
    }

    public SearchLatestAPI(String sq, int page, int count, searchLatestIF latestIF) {
        this.sq = sq;
        this.page = page;
        this.count = count;
        this.latestIF = latestIF;
    }

    @Override
    public void request() {
        get("SearchLatest", null, "sq", sq, "ds", ListenerAPI.ds(), "page", page, "count", count);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        if (code != 0 || !(data instanceof JSONArray)) {
            latestIF.onPostExecute(null, 0, sq);
            return;
        }
        // For example, a total of 7 with count 5 reports 2 pages.
        latestIF.onPostExecute(toList((JSONArray) data, SearchInfo.class), SearchHotAPI.pages(total, count), sq);
    }

    @Override
    protected void onFailed(String msg) {
        latestIF.onPostExecute(null, 0, sq);
    }
}
