/*
 * Posts the old and new password with the user's token and passes the server's code straight to
 * UserUpdatePasswordIF. onFailed reports -1 instead.
 */
package com.dralaro.apis;

/**
 * 修改密码：code 0 成功，1 原密码错误，2 未登录，-1 网络错误
 */
public class UserUpdatePasswordAPI extends BaseAPI {
    private final String oldPassword, newPassword, token;
    private final UserUpdatePasswordIF userUpdatePasswordIF;

    public interface UserUpdatePasswordIF {
        void isDone(int code);
    }

    public UserUpdatePasswordAPI(String oldPassword, String newPassword, String token,
                                 UserUpdatePasswordIF userUpdatePasswordIF) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.token = token;
        this.userUpdatePasswordIF = userUpdatePasswordIF;
    }

    @Override
    public void request() {
        // The new password goes out under the key "password", not "newPassword"; the old one goes
        // out under "oldPassword".
        post("UserUpdatePassword", token, "oldPassword", oldPassword, "password", newPassword);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        userUpdatePasswordIF.isDone(code);
    }

    @Override
    protected void onFailed(String msg) {
        userUpdatePasswordIF.isDone(-1);
    }
}
