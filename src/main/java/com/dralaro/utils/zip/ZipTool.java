/*
 * Extracts a zip archive on a background thread and reports the outcome on the main thread.
 * execute starts a new Thread that unzips dir/zipFileName into dir, turns the outcome into a
 * boolean, and posts it through a Handler on the main Looper to the ZipTollIF callback. unzip
 * streams the entries one at a time and stops at the first entry whose path resolves outside the
 * output directory.
 */
package com.dralaro.utils.zip;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 在后台把 dir 下的 zipFileName 解压到 dir, 完成后在主线程回调 isOk。
 */
public class ZipTool {
    private final String dir;
    private final String zipFileName;
    private final ZipTollIF zipTollIF;

    public ZipTool(String dir, String zipFileName, ZipTollIF zipTollIF) {
        this.dir = dir;
        this.zipFileName = zipFileName;
        this.zipTollIF = zipTollIF;
    }

    public void execute() {
        // The Handler is bound to the main Looper, not to the caller's thread, so execute may be
        // called from any thread and isOk still runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    unzip(new File(dir, zipFileName), new File(dir));
                    ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    ok = false;
                }
                // An anonymous class can capture only final or effectively final locals, and ok is
                // assigned in two branches, so its value is copied into result.
                final boolean result = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the archive is still extracted, and only the report
                        // is dropped.
                        if (zipTollIF != null) {
                            zipTollIF.isOk(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static void unzip(File zip, File outDir) throws IOException {
        // The trailing separator makes the prefix test match only paths inside outDir: with root
        // /data/x/, the path /data/xy/f does not pass.
        String root = outDir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File f = new File(outDir, entry.getName());
                // 不允许解压到目录外
                if (!f.getCanonicalPath().startsWith(root)) {
                    // An entry such as ../a.txt aborts the whole extraction, and entries written
                    // before it stay on disk.
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                f.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(f);
                try {
                    int n;
                    // read returns -1 at the end of the current entry, not of the archive, so each
                    // file receives only its own bytes.
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * There is a single callback: true when unzip returned normally after all entries, false after
     * any IOException.
     */
    public interface ZipTollIF {
        void isOk(boolean isOk);
    }
}
