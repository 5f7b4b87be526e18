/*
 * Requests one page of hot search terms and returns them as SearchInfo beans, with a page count
 * derived from total. A non-zero code, non-array data and a network failure all yield (null, 0).
 */
package com.dralaro.apis;

import com.dralaro.values.SearchInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * 热门搜索词：搜得最多的在前，page 从 1 开始
 * 回调 (列表, 总页数)；出错或网络错误时为 (null, 0)
 */
public class SearchHotAPI extends BaseAPI {
    private final int page, count;
    private final searchHotIF hotIF;

    public interface searchHotIF {
        void onPostExecute(List<SearchInfo> result, int allPage);
    }

    public SearchHotAPI(int page, int count, searchHotIF hotIF) {
        this.page = page;
        this.count = count;
        this.hotIF = hotIF;
    }

    @Override
    public void request() {
        get("SearchHot", null, "page", page, "count", count);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        if (code != 0 || !(data instanceof JSONArray)) {
            hotIF.onPostExecute(null, 0);
            return;
        }
        hotIF.onPostExecute(toList((JSONArray) data, SearchInfo.class), pages(total, count));
    }

    @Override
    protected void onFailed(String msg) {
        hotIF.onPostExecute(null, 0);
    }

    /**
     * total 条每页 count 条的页数
     */
    static int pages(int total, int count) {
        // Ceiling division: a total of 25 with count 10 gives (25+9)/10 = 3 pages, and a total of
        // 0 gives 0. A count of zero or less returns 0 instead of dividing by zero.
        return count <= 0 ? 0 : (total + count - 1) / count;
    }
}
