/*
 * Posts the registration form, sending the captcha's token as the request token, and always hands
 * RegistIF a non-null UserInfo whose code carries the outcome. On code 0 with an object body, the
 * body becomes the UserInfo, and a missing token is taken from answerToken. In every other case an
 * empty UserInfo carries only the code. A failed request is reported as code -1. The context
 * argument is not kept.
 */
package com.dralaro.apis;

import android.content.Context;

import com.dralaro.interfaces.MyInterface;
import com.dralaro.values.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：验证码的 token 放在 x-auth-token 头里
 * 结果的 getCode()：0 成功（带 token），3 验证码错误，4 邮箱或昵称已被使用，-1 网络错误，其他失败
 */
public class UserRegistAPI extends BaseAPI {
    private final String email, password, nickname, captcha, captchaToken;
    private final MyInterface.RegistIF registIF;

    public UserRegistAPI(Context context, String email, String password, String nickname,
                         String captcha, String captchaToken, MyInterface.RegistIF registIF) {
        this.email = email;
        this.password = password;
        this.nickname = nickname;
        this.captcha = captcha;
        this.captchaToken = captchaToken;
        this.registIF = registIF;
    }

    @Override
    public void request() {
        post("UserRegist", captchaToken, "email", email, "password", password,
                "nickname", nickname, "captcha", captcha);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        UserInfo userInfo = null;
        // Unlike login, code 0 without an object body is passed on as 0 with an empty UserInfo. So
        // code 0 comes with a token only when the body was an object.
        if (code == 0 && data instanceof JSONObject) {
            userInfo = toBean((JSONObject) data, UserInfo.class);
            if (userInfo.getToken() == null) {
                userInfo.setToken(answerToken);
            }
        }
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        // Set last, so the server's code wins over anything toBean put into the code field.
        userInfo.setCode(code);
        registIF.isDone(userInfo);
    }

    @Override
    protected void onFailed(String msg) {
        UserInfo userInfo = new UserInfo();
        userInfo.setCode(-1);
        registIF.isDone(userInfo);
    }
}
