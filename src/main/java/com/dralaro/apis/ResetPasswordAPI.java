/*
 * Asks the server to email a reset code to the given address. No token is sent. The server's
 * answer code goes to ResetPasswordIF.isDone unchanged, with -1 standing for a network failure.
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;

/**
 * 找回密码第一步：服务器把 6 位验证码发到邮箱
 * code 0 已发送，1 邮箱未注册，-1 网络错误
 */
public class ResetPasswordAPI extends BaseAPI {
    private final String email;
    private final MyInterface.ResetPasswordIF resetPasswordIF;

    public ResetPasswordAPI(String email, MyInterface.ResetPasswordIF resetPasswordIF) {
        this.email = email;
        this.resetPasswordIF = resetPasswordIF;
    }

    @Override
    public void request() {
        post("ResetPassword", null, "email", email);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        resetPasswordIF.isDone(code);
    }

    @Override
    protected void onFailed(String msg) {
        resetPasswordIF.isDone(-1);
    }
}
