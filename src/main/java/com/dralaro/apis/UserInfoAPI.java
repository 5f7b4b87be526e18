/*
 * Reads the signed-in user's profile with the token and passes only the avatar address on to
 * UserInfoIF. onAnswer and onFailed each call isDone exactly once.
 */
package com.dralaro.apis;

import org.json.JSONObject;

/**
 * 我的资料：回调头像的地址；没有头像、未登录或出错时为 null
 */
public class UserInfoAPI extends BaseAPI {
    private final String token;
    private final UserInfoIF userInfoIF;

    public interface UserInfoIF {
        void isDone(String iconUrl);
    }

    public UserInfoAPI(String token, UserInfoIF userInfoIF) {
        this.token = token;
        this.userInfoIF = userInfoIF;
    }

    @Override
    public void request() {
        get("UserInfo", token);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        String avatar = null;
        // All three checks are needed. A nonzero code, data that is not an object, or an avatar
        // that is missing or JSON null each leave avatar as null instead of a text.
        if (code == 0 && data instanceof JSONObject && !((JSONObject) data).isNull("avatar")) {
            avatar = ((JSONObject) data).optString("avatar");
        }
        userInfoIF.isDone(avatar);
    }

    @Override
    protected void onFailed(String msg) {
        userInfoIF.isDone(null);
    }
}
