/*
 * Sends a nickname to the server and reports the answer's code to CheckUserIF.
 */
package com.dralaro.apis;

import com.dralaro.interfaces.MyInterface;

/**
 * 昵称是否已被使用：code 0 可用，1 已被使用，-1 网络错误
 */
public class CheckNickNameAPI extends BaseAPI {
    private final String nickname;
    private final MyInterface.CheckUserIF checkUserIF;

    public CheckNickNameAPI(String nickname, MyInterface.CheckUserIF checkUserIF) {
        this.nickname = nickname;
        this.checkUserIF = checkUserIF;
    }

    @Override
    public void request() {
        get("CheckNickName", null, "nickname", nickname);
    }

    @Override
    protected void onAnswer(int code, String msg, int total, Object data) {
        // The code is forwarded unchanged, so any value the server sends besides 0 and 1 also
        // reaches the caller; msg and data are ignored.
        checkUserIF.isDone(code);
    }

    @Override
    protected void onFailed(String msg) {
        checkUserIF.isDone(-1);
    }
}
