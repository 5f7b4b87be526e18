/*
 * Posts a comment id together with the user's token and reports the server code to
 * CommentDelSaygoodIF.
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;

/**
 * 取消对评论的赞
 * code 0 成功，1 没有这条评论，2 未登录，4 还没有赞过，-1 网络错误
 */
public class CommentDelSaygoodAPI extends BaseAPI {
    private final String token;
    private final int commentId;
    private final MyInterface.CommentDelSaygoodIF commentDelSaygoodIF;

    public CommentDelSaygoodAPI(String token, int commentId, MyInterface.CommentDelSaygoodIF commentDelSaygoodIF) {
        this.token = token;
        this.commentId = commentId;
        this.commentDelSaygoodIF = commentDelSaygoodIF;
    }

    @Override
    public void request() {
        // Sent as a POST with the token in x-auth-token; the int id goes out as its decimal text.
        post("CommentDelSaygood", token, "id", commentId);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        commentDelSaygoodIF.isDone(code);
    }

    @Override
    protected void onFailed(String msg) {
        // Network failures and unparsable answers both map to -1.
        commentDelSaygoodIF.isDone(-1);
    }
}
