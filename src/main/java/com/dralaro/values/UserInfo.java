/*
 * Holds one user's two tokens, nickname, avatar, gender, userType and code. Every field except
 * userType has a setter, so userType can only be read once the object is filled.
 */
package com.dralaro.values;

import java.io.Serializable;

/** 用户信息 */
public class UserInfo implements Serializable {
    private String token;
    /**
     * token2 is a separate value from token, and each is set and read independently.
     */
    private String token2;
    private String nickname;
    private String avatar;
    /**
     * gender, userType and code are plain ints that read 0 until set.
     */
    private int gender;
    private int userType;
    private int code;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken2() {
        return token2;
    }

    public void setToken2(String token2) {
        this.token2 = token2;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getUserType() {
        return userType;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
