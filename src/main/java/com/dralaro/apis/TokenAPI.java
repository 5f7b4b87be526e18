/*
 * Exchanges the login token for token2 and stores it on the given UserInfo before reporting
 * success as code 11. A non-zero server code is passed on with a null user. A missing token2 and
 * network failures are both reported as -1.
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;
import com.dralaro.values.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第二个 token：用登录得到的 token 换取 token2
 * 成功回调 code 11 和补上 token2 的 userInfo；失败回调服务器的 code（不为 0），-1 网络错误
 */
public class TokenAPI extends BaseAPI {
    private final UserInfo userInfo;
    private final MyInterface.LoginIF loginIF;

    public TokenAPI(UserInfo userInfo, MyInterface.LoginIF loginIF) {
        this.userInfo = userInfo;
        this.loginIF = loginIF;
    }

    @Override
    public void request() {
        post("Token", userInfo.getToken());
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        if (code != 0) {
            loginIF.isDone(code, null);
            return;
        }
        // answerToken is the fallback when data has no non-null token2 field; if it is null as
        // well, the exchange counts as failed.
        String token2 = answerToken;
        if (data instanceof JSONObject && !((JSONObject) data).isNull("token2")) {
            token2 = ((JSONObject) data).getString("token2");
        }
        if (token2 == null) {
            loginIF.isDone(-1, null);
            return;
        }
        // The UserInfo is changed in place, so the object the caller holds gains token2 too.
        userInfo.setToken2(token2);
        loginIF.isDone(11, userInfo);
    }

    @Override
    protected void onFailed(String msg) {
        loginIF.isDone(-1, null);
    }
}
