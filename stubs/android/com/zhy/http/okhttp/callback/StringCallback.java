/*
 * A small stand-in replacement of the okhttputils library for this project, written over OkHttp 3.
 * A callback whose result is the response body as text.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
