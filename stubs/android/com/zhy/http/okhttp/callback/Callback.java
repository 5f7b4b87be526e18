/*
 * A small stand-in replacement of the okhttputils library for this project, written over OkHttp 3.
 * The result handler of an asynchronous call.
 */
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /**
     * Turns a 2xx response into the result. Runs on OkHttp's thread; the response is closed
     * afterwards. A thrown exception goes to onError.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** On the main looper: the request failed, the status was not 2xx, or parsing threw. call may be null for a bad URL. */
    public abstract void onError(Call call, Exception e, int id);

    /** On the main looper: the parsed result. */
    public abstract void onResponse(T response, int id);

    /** On the main looper: download progress, fraction 0..1 of total bytes (total -1 if unknown). */
    public void inProgress(float progress, long total, int id) {
    }

    /** Posts a progress report to the main looper; for use from parseNetworkResponse. */
    protected final void postProgress(final float progress, final long total, final int id) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                inProgress(progress, total, id);
            }
        });
    }
}
