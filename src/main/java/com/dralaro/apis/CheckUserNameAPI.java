/*
 * Sends an email address to the server and reports the answer's code to CheckUserIF.
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;

/**
 * 邮箱是否已注册：code 0 未注册，1 已注册，-1 网络错误
 */
public class CheckUserNameAPI extends BaseAPI {
    private final String email;
    private final MyInterface.CheckUserIF checkUserIF;

    public CheckUserNameAPI(String email, MyInterface.CheckUserIF checkUserIF) {
        this.email = email;
        this.checkUserIF = checkUserIF;
    }

    @Override
    public void request() {
        get("CheckUserName", null, "email", email);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        // Passes the server code on unchanged and ignores msg and data; the -1 for failures is
        // produced locally by onFailed.
        checkUserIF.isDone(code);
    }

    @Override
    protected void onFailed(String msg) {
        checkUserIF.isDone(-1);
    }
}
