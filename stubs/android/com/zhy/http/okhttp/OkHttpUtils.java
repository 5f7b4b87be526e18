/*
 * A small stand-in replacement of the okhttputils library for this project, written over OkHttp 3.
 * Entry point: one shared OkHttpClient and the three request kinds the app uses.
 */
package com.zhy.http.okhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class OkHttpUtils {

    private static volatile OkHttpClient client;

    /** The shared client every request runs on (per-call timeouts derive a copy from it). */
    public static OkHttpClient getOkHttpClient() {
        OkHttpClient c = client;
        if (c == null) {
            synchronized (OkHttpUtils.class) {
                c = client;
                if (c == null) {
                    c = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .build();
                    client = c;
                }
            }
        }
        return c;
    }

    /** GET; params go into the query string. */
    public static RequestBuilder get() {
        return new RequestBuilder(RequestBuilder.GET);
    }

    /** POST form; multipart when a file is added. */
    public static RequestBuilder post() {
        return new RequestBuilder(RequestBuilder.POST);
    }

    /** HEAD; params go into the query string. */
    public static RequestBuilder head() {
        return new RequestBuilder(RequestBuilder.HEAD);
    }
}
