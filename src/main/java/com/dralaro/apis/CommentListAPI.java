/*
 * Loads one page of comments for an item or a comment and passes the list and the total to
 * CommentListIF. The parsing in comments() is shared with the other comment-list requests.
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;
import com.dralaro.values.CommentBean;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * 评论列表：某一项（type 为 "app" "unit" "post" "point" "image"，rid 为其 id）的评论，
 * 或某条评论的回复（type "comment"，rid 为评论 id）；新的在前，page 从 1 开始
 * 回调 (列表, 总数)；有 token 时带 myfavor、mine；没有评论、出错或网络错误时为 (null, 0)
 */
public class CommentListAPI extends BaseAPI {
    private final String token, type;
    private final int rid, page, count;
    private final MyInterface.CommentListIF commentListIF;

    public CommentListAPI(String token, String type, int rid, int page, int count,
                          MyInterface.CommentListIF commentListIF) {
        this.token = token;
        this.type = type;
        this.rid = rid;
        this.page = page;
        this.count = count;
        this.commentListIF = commentListIF;
    }

    @Override
    public void request() {
        get("CommentList", token, "type", type, "rid", rid, "page", page, "count", count);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        List<CommentBean> list = comments(code, total, data);
        // The total is reported only together with a list, so a failed or empty answer always
        // gives 0.
        commentListIF.onPostExecute(list, list == null ? 0 : total);
    }

    @Override
    protected void onFailed(String msg) {
        commentListIF.onPostExecute(null, 0);
    }

    /**
     * 评论列表的回答 → 列表；出错或一条也没有时 null
     */
    static List<CommentBean> comments(int code, int total, Object data) throws JSONException {
        // && binds tighter than ||, so the last test is total == 0 together with an empty array.
        // With total 5 and an empty array, as when paging past the end, an empty list is returned,
        // not null. The array test comes first, so the cast only runs on a JSONArray.
        if (code != 0 || !(data instanceof JSONArray) || total == 0 && ((JSONArray) data).length() == 0) {
            return null;
        }
        return toList((JSONArray) data, CommentBean.class);
    }
}
