/*
 * Posts a new nickname and gender with the user's token and reports the server's code through
 * UserUpdateIF, with -1 when the request fails.
 */
package com.dralaro.apis;

/**
 * 修改资料：昵称为 null 或性别为 0 时该项不变
 * code 0 成功，2 未登录，4 昵称已被使用，-1 网络错误
 */
public class UserUpdateAPI extends BaseAPI {
    private final String nickname, token;
    private final int gender;
    private final UserUpdateIF userUpdateIF;

    public interface UserUpdateIF {
        void isDone(int code);
    }

    public UserUpdateAPI(String nickname, int gender, String token, UserUpdateIF userUpdateIF) {
        this.nickname = nickname;
        this.gender = gender;
        this.token = token;
        this.userUpdateIF = userUpdateIF;
    }

    @Override
    public void request() {
        // Both values are handed to post even when they mean "keep as is". gender goes out as 0 in
        // that case, and nickname as null.
        post("UserUpdate", token, "nickname", nickname, "gender", gender);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        userUpdateIF.isDone(code);
    }

    @Override
    protected void onFailed(String msg) {
        userUpdateIF.isDone(-1);
    }
}
