/*
 * Posts email and password and turns the answer into a UserInfo through signedIn. signedIn is
 * static and package-private, so UserSnsLoginAPI parses its answer the same way.
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;
import com.dralaro.values.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱登录：code 0 成功（UserInfo 带 token，接着用 TokenAPI 取第二个 token），其他失败，-1 网络错误
 */
public class UserLoginAPI extends BaseAPI {
    private final String email, password;
    private final MyInterface.LoginIF loginIF;

    public UserLoginAPI(String email, String password, MyInterface.LoginIF loginIF) {
        this.email = email;
        this.password = password;
        this.loginIF = loginIF;
    }

    @Override
    public void request() {
        post("UserLogin", null, "email", email, "password", password);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) throws JSONException {
        // answerToken, an inherited field, is passed in as the fallback token. Example: code 3
        // gives isDone(3, null). Code 0 with array data gives a null userInfo and then isDone(-1,
        // null).
        UserInfo userInfo = signedIn(code, data, answerToken);
        // 没有用户信息的 0 当作失败，免得调用方拿 null 去取 token2
        loginIF.isDone(code == 0 && userInfo == null ? -1 : code, userInfo);
    }

    @Override
    protected void onFailed(String msg) {
        loginIF.isDone(-1, null);
    }

    /**
     * 登录的回答 → UserInfo（token 以回答为准，没有时用 x-auth-token 头）；失败时 null
     */
    static UserInfo signedIn(int code, Object data, String headerToken) throws JSONException {
        if (code != 0 || !(data instanceof JSONObject)) {
            return null;
        }
        UserInfo userInfo = toBean((JSONObject) data, UserInfo.class);
        // toBean can leave token null when the body has no token. The header value then fills it
        // in, and that value can itself be null.
        if (userInfo.getToken() == null) {
            userInfo.setToken(headerToken);
        }
        return userInfo;
    }
}
