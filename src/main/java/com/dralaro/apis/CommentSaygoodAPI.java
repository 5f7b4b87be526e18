/*
 * Likes one comment by id for the logged-in user. The server's code is passed straight to
 * CommentSaygoodIF.isDone, so a repeat like arrives as 4 and a network failure as -1.
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;

/**
 * 给评论点赞（每人一次）
 * code 0 成功，1 没有这条评论，2 未登录，4 已经赞过，-1 网络错误
 */
public class CommentSaygoodAPI extends BaseAPI {
    private final String token;
    private final int commentId;
    private final MyInterface.CommentSaygoodIF commentSaygoodIF;

    public CommentSaygoodAPI(String token, int commentId, MyInterface.CommentSaygoodIF commentSaygoodIF) {
        this.token = token;
        this.commentId = commentId;
        this.commentSaygoodIF = commentSaygoodIF;
    }

    @Override
    public void request() {
        // Only the comment id is sent; the token identifies who gives the like.
        post("CommentSaygood", token, "id", commentId);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        commentSaygoodIF.isDone(code);
    }

    @Override
    protected void onFailed(String msg) {
        commentSaygoodIF.isDone(-1);
    }
}
