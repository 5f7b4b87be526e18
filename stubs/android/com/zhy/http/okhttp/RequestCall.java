/*
 * A small stand-in replacement of the okhttputils library for this project, written over OkHttp 3.
 * A built request: optional per-call timeouts, then a synchronous or an asynchronous run.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final RequestBuilder builder;
    private final int id;
    private long connTimeOut;
    private long readTimeOut;
    private long writeTimeOut;

    RequestCall(RequestBuilder builder, int id) {
        this.builder = builder;
        this.id = id;
    }

    /** Connect timeout for this call only, in milliseconds. */
    public RequestCall connTimeOut(long millis) {
        connTimeOut = millis;
        return this;
    }

    /** Read timeout for this call only, in milliseconds. */
    public RequestCall readTimeOut(long millis) {
        readTimeOut = millis;
        return this;
    }

    /** Write timeout for this call only, in milliseconds. */
    public RequestCall writeTimeOut(long millis) {
        writeTimeOut = millis;
        return this;
    }

    /** Runs the request on the calling thread. Any status comes back; the caller closes the response. */
    public Response execute() throws IOException {
        Request request;
        try {
            request = builder.toRequest();
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage(), e);
        }
        return client().newCall(request).execute();
    }

    /**
     * Runs the request on OkHttp's thread pool. parseNetworkResponse runs there; onResponse,
     * onError and inProgress run on the main looper. A non-2xx status goes to onError.
     */
    public <T> void execute(final Callback<T> callback) {
        Request request;
        try {
            request = builder.toRequest();
        } catch (final IllegalArgumentException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, e, id);
                }
            });
            return;
        }
        client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                error(callback, c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        error(callback, c, new IOException("HTTP " + response.code()
                                + " " + response.message() + " for " + c.request().url()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    error(callback, c, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private OkHttpClient client() {
        OkHttpClient shared = OkHttpUtils.getOkHttpClient();
        if (connTimeOut <= 0 && readTimeOut <= 0 && writeTimeOut <= 0) {
            return shared;
        }
        OkHttpClient.Builder b = shared.newBuilder();
        if (connTimeOut > 0) {
            b.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
        }
        if (readTimeOut > 0) {
            b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        }
        if (writeTimeOut > 0) {
            b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        }
        return b.build();
    }

    private <T> void error(final Callback<T> callback, final Call c, final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(c, e, id);
            }
        });
    }

    /** Posts to the main looper (shared with the callbacks' progress reports). */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
