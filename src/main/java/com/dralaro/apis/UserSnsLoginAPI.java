/*
 * Signs in with a third-party account's uid and access token, also sending avatar, type, nickname
 * and gender. It reports to LoginIF the same way email login does, because the answer is parsed by
 * the shared UserLoginAPI.signedIn.
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;
import com.dralaro.values.UserInfo;

import org.json.JSONException;

/**
 * 三方登录（type 20001 微信，20002 微博，20003 QQ），第一次登录时服务器建账号
 * 回调同 UserLoginAPI：code 0 成功，其他失败，-1 网络错误
 */
public class UserSnsLoginAPI extends BaseAPI {
    private final String uid, accessToken, avatarUrl, screenName, gender;
    private final int type;
    private final MyInterface.LoginIF loginIF;

    public UserSnsLoginAPI(String uid, String accessToken, String avatarUrl, int type,
                           String screenName, String gender, MyInterface.LoginIF loginIF) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.avatarUrl = avatarUrl;
        this.type = type;
        this.screenName = screenName;
        this.gender = gender;
        this.loginIF = loginIF;
    }

    @Override
    public void request() {
        post("UserSnsLogin", null, "uid", uid, "accessToken", accessToken, "avatar", avatarUrl,
                "type", type, "nickname", screenName, "gender", gender);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        // Example: code 0 with a user object gives isDone(0, info), with the body's token or else
        // answerToken. Code 0 with no object gives isDone(-1, null). Code 2 gives isDone(2, null).
        UserInfo userInfo = UserLoginAPI.signedIn(code, data, answerToken);
        // 没有用户信息的 0 当作失败，免得调用方拿 null 去取 token2
        loginIF.isDone(code == 0 && userInfo == null ? -1 : code, userInfo);
    }

    @Override
    protected void onFailed(String msg) {
        loginIF.isDone(-1, null);
    }
}
