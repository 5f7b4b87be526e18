/*
 * A small stand-in replacement of the okhttputils library for this project, written over OkHttp 3.
 * A callback that saves the response body to destDir/destName and reports progress.
 */
package com.zhy.http.okhttp.callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /**
     * Streams the body into the file (creating the directory, replacing an old file), posting
     * inProgress about every 1%. With an unknown length only the final report (1, bytes read) is made.
     * A failed download leaves no partial file.
     */
    @Override
    public File parseNetworkResponse(Response response, int id) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create directory " + dir);
        }
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        long total = body.contentLength();
        long sum = 0;
        float lastReported = 0f;
        boolean ok = false;
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sum += n;
                if (total > 0) {
                    float progress = Math.min(1f, sum / (float) total);
                    if (progress - lastReported >= 0.01f || progress >= 1f && lastReported < 1f) {
                        lastReported = progress;
                        postProgress(progress, total, id);
                    }
                }
            }
            out.flush();
            ok = true;
        } finally {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            try {
                in.close();
            } catch (IOException ignored) {
            }
            if (!ok) {
                file.delete();
            }
        }
        if (total <= 0 || lastReported < 1f) {
            postProgress(1f, total > 0 ? total : sum, id);
        }
        return file;
    }
}
