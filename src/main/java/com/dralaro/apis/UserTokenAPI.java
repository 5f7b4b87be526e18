/*
 * Sends the email and the emailed code by get to check the code, then passes the server's code
 * unchanged to UserTokenIF, or -1 if the request fails. The code field is the emailed value;
 * onAnswer's parameter of the same name is the server's result.
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;

/**
 * 找回密码第二步：检查邮件里的验证码
 * code 0 正确，1 不正确，-1 网络错误
 */
public class UserTokenAPI extends BaseAPI {
    private final String email, code;
    private final MyInterface.UserTokenIF userTokenIF;

    public UserTokenAPI(String email, String code, MyInterface.UserTokenIF userTokenIF) {
        this.email = email;
        this.code = code;
        this.userTokenIF = userTokenIF;
    }

    @Override
    public void request() {
        get("UserToken", null, "email", email, "code", code);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        userTokenIF.isDone(code);
    }

    @Override
    protected void onFailed(String msg) {
        userTokenIF.isDone(-1);
    }
}
