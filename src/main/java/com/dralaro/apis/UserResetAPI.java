/*
 * Posts the email, the emailed code and the new password, then passes the server's code straight
 * to UserResetIF, or -1 when the request fails. The field code and onAnswer's parameter code share
 * a name. Inside onAnswer it is the parameter, the server's answer, that gets reported.
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;

/**
 * 找回密码第三步：用邮件里的验证码设新密码（验证码随即作废）
 * code 0 成功，1 验证码或密码不对，-1 网络错误
 */
public class UserResetAPI extends BaseAPI {
    private final String email, code, password;
    private final MyInterface.UserResetIF userResetIF;

    public UserResetAPI(String email, String code, String password, MyInterface.UserResetIF userResetIF) {
        this.email = email;
        this.code = code;
        this.password = password;
        this.userResetIF = userResetIF;
    }

    @Override
    public void request() {
        post("UserReset", null, "email", email, "code", code, "password", password);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        userResetIF.isDone(code);
    }

    @Override
    protected void onFailed(String msg) {
        userResetIF.isDone(-1);
    }
}
