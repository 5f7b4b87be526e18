/*
 * Requests the CommentMyListzu endpoint with token, page and count and reports the list and the
 * total through its own CommentMyListIF. That interface is a separate type from the one in
 * CommentMyListAPI, although both have the same shape.
 */
package com.dralaro.apis;

import com.dralaro.values.CommentBean;

import org.json.JSONException;

import java.util.List;

/**
 * 我的评论数（“我的”页面的计数）：与 CommentMyListAPI 同一个列表，调用方只看总数
 * 回调 (列表, 总数)；没有评论、未登录、出错或网络错误时为 (null, 0)
 */
public class CommentMyListzuAPI extends BaseAPI {
    private final String token;
    private final int page, count;
    private final CommentMyListIF commentMyListIF;

    public interface CommentMyListIF {
        void onPostExecute(List<CommentBean> result, int total);
    }

    public CommentMyListzuAPI(String token, int page, int count, CommentMyListIF commentMyListIF) {
        this.token = token;
        this.page = page;
        this.count = count;
        this.commentMyListIF = commentMyListIF;
    }

    @Override
    public void request() {
        get("CommentMyListzu", token, "page", page, "count", count);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        // Same parsing as CommentListAPI.comments: a non-zero code or data that is not an array
        // gives (null, 0), and the total is passed on only together with a list.
        List<CommentBean> list = CommentListAPI.comments(code, total, data);
        commentMyListIF.onPostExecute(list, list == null ? 0 : total);
    }

    @Override
    protected void onFailed(String msg) {
        // Network failures and unparsable answers give (null, 0), the same result as an answer
        // with no comments.
        commentMyListIF.onPostExecute(null, 0);
    }
}
