/*
 * Posts the id of a comment to delete together with the user's token and reports the server code
 * to CommentDeleteIF.
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;

/**
 * 删除自己的评论（连同它的回复）
 * code 0 成功，1 没有这条评论，2 未登录，3 不是自己的评论，-1 网络错误
 */
public class CommentDeleteAPI extends BaseAPI {
    private final String token;
    private final int commentId;
    private final MyInterface.CommentDeleteIF commentDeleteIF;

    public CommentDeleteAPI(String token, int commentId, MyInterface.CommentDeleteIF commentDeleteIF) {
        this.token = token;
        this.commentId = commentId;
        this.commentDeleteIF = commentDeleteIF;
    }

    @Override
    public void request() {
        // Sent as a POST form with id as text and the token in the x-auth-token header.
        post("CommentDelete", token, "id", commentId);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        // The code is passed on unchanged; msg and data are ignored.
        commentDeleteIF.isDone(code);
    }

    @Override
    protected void onFailed(String msg) {
        commentDeleteIF.isDone(-1);
    }
}
