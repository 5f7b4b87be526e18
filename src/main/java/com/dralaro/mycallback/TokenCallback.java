/*
 * Wraps each network response in a TokenStringInfo that carries the auth token from the
 * x-auth-token response header together with the response body read as a string; subclasses handle
 * the result.
 */
package com.dralaro.mycallback;

import com.dralaro.values.TokenStringInfo;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

/**
 * 用于获取返回的token值
 */
public abstract class TokenCallback extends Callback<TokenStringInfo> {
    @Override
    public TokenStringInfo parseNetworkResponse(Response response, int id) throws Exception {
        TokenStringInfo tokenStringInfo = new TokenStringInfo();
        tokenStringInfo.setToken(response.header("x-auth-token"));
        // The body is read to the end here, so it can only be consumed once; later readers of this
        // response get nothing.
        tokenStringInfo.setResult(response.body().string());
        return tokenStringInfo;
    }
}
