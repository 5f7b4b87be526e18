/*
 * A small stand-in replacement of the okhttputils library for this project, written over OkHttp 3.
 * One builder for GET, HEAD and POST (form, or multipart when files are added).
 */
package com.zhy.http.okhttp;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilder {

    static final String GET = "GET";
    static final String POST = "POST";
    static final String HEAD = "HEAD";

    private final String method;
    private String url;
    private int id;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final List<FilePart> files = new ArrayList<>();

    RequestBuilder(String method) {
        this.method = method;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** Adds one parameter (a null value is sent as an empty string). */
    public RequestBuilder addParams(String key, String value) {
        params.put(key, value == null ? "" : value);
        return this;
    }

    /** Sets one request header (a null value is skipped). */
    public RequestBuilder addHeader(String key, String value) {
        if (value != null) {
            headers.put(key, value);
        }
        return this;
    }

    /** Attaches a file as form field {@code name}; the POST becomes multipart. Ignored for GET/HEAD. */
    public RequestBuilder addFile(String name, String filename, File file) {
        files.add(new FilePart(name, filename, file));
        return this;
    }

    public RequestCall build() {
        return new RequestCall(this, id);
    }

    /** Builds the OkHttp request; throws IllegalArgumentException for a missing or bad URL. */
    Request toRequest() {
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("bad url: " + url);
        }
        Request.Builder rb = new Request.Builder();
        for (Map.Entry<String, String> e : headers.entrySet()) {
            rb.header(e.getKey(), e.getValue());
        }
        if (POST.equals(method)) {
            rb.url(parsed).post(body());
        } else {
            HttpUrl.Builder ub = parsed.newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                ub.addQueryParameter(e.getKey(), e.getValue());
            }
            rb.url(ub.build());
            if (HEAD.equals(method)) {
                rb.head();
            } else {
                rb.get();
            }
        }
        return rb.build();
    }

    private RequestBody body() {
        if (files.isEmpty()) {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                fb.add(e.getKey(), e.getValue());
            }
            return fb.build();
        }
        MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) {
            mb.addFormDataPart(e.getKey(), e.getValue());
        }
        for (FilePart f : files) {
            String filename = f.filename != null ? f.filename : f.file.getName();
            String type = URLConnection.guessContentTypeFromName(filename);
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            mb.addFormDataPart(f.name, filename, RequestBody.create(mediaType, f.file));
        }
        return mb.build();
    }

    private static final class FilePart {
        final String name;
        final String filename;
        final File file;

        FilePart(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }
}
