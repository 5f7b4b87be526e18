/*
 * Sends feedback text with an optional token and hands the server's answer code to FanKuiIF.isDone
 * unchanged. A network failure is reported as -1 instead.
 */
package com.dralaro.apis;

/**
 * 意见反馈：服务器保存反馈的文字（token 可为 null）
 * code 0 成功，1 内容为空，-1 网络错误
 */
public class FanKuiAPI extends BaseAPI {
    private final String content, token;
    private final FanKuiIF fanKuiIF;

    public interface FanKuiIF {
        void isDone(int code);
    }

    public FanKuiAPI(String content, String token, FanKuiIF fanKuiIF) {
        this.content = content;
        this.token = token;
        this.fanKuiIF = fanKuiIF;
    }

    @Override
    public void request() {
        // A null token is passed on to post as is, for feedback sent without logging in.
        post("FanKui", token, "content", content);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        fanKuiIF.isDone(code);
    }

    @Override
    protected void onFailed(String msg) {
        fanKuiIF.isDone(-1);
    }
}
