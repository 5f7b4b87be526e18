/*
 * Pairs a token with a result string, both mutable and null until set. The class is not
 * Serializable.
 */
package com.dralaro.values;

/** 带 token 的应答 */
public class TokenStringInfo {
    private String token;
    private String result;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
