/*
 * Posts a comment on an item of the given type and id, or a reply to a comment when type is
 * "comment". It sends the current place's appKey, appId and title from ConfigFiles along with the
 * comment. request() sends the POST, the server's answer code goes to CommentPostIF.isDone
 * unchanged, and a network failure is reported as -1.
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;
import com.dralaro.values.ConfigFiles;

/**
 * 发表评论：type 为被评论项的类型，id 为其 id；回复一条评论时 type 为 "comment"，id 为该评论的 id
 * 同时发送当前地方的 appKey、appId、appTitle（“我的评论”用它们打开所评的内容）
 * code 0 成功，1 内容为空或没有这一项，2 未登录，-1 网络错误
 */
public class CommentPostAPI extends BaseAPI {
    private final String token, type, content;
    private final int id;
    private final MyInterface.CommentPostIF commentPostIF;

    public CommentPostAPI(String token, String type, int id, String content,
                          MyInterface.CommentPostIF commentPostIF) {
        this.token = token;
        this.type = type;
        this.id = id;
        this.content = content;
        this.commentPostIF = commentPostIF;
    }

    @Override
    public void request() {
        ConfigFiles config = ConfigFiles.getConfigFiles();
        // The place fields are read when request() runs, not in the constructor, so they follow
        // whichever place is current at send time.
        post("CommentPost", token, "type", type, "rid", id, "content", content,
                "appKey", config.getDS(), "appId", config.getDS_ID(), "appTitle", config.getDSName());
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        commentPostIF.isDone(code);
    }

    @Override
    protected void onFailed(String msg) {
        commentPostIF.isDone(-1);
    }
}
