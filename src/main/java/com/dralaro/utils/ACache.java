/*
 * Stores Serializable objects as files, with one folder per cache name and one file per key. get()
 * only builds the folder path; put() creates the folder when first needed. Every read, write,
 * removal and clear holds one static lock, so all ACache instances, of any cache name, run these
 * one at a time.
 */
package com.dralaro.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 简单的对象缓存: 每个缓存名一个文件夹 (files/ACache/名字), 每个键一个文件, 内容为 Java 序列化的对象。
 */
public class ACache {
    private static final String DEF_NAME = "ACache";
    private static final Object LOCK = new Object();

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context ctx) {
        return get(ctx, DEF_NAME);
    }

    public static ACache get(Context ctx, String cacheName) {
        // The root is always files/ACache, so get(ctx) with the default name uses
        // files/ACache/ACache.
        File root = new File(ctx.getFilesDir(), "ACache");
        return new ACache(new File(root, cacheName));
    }

    /** 保存对象, 覆盖同名键 */
    public void put(String key, Serializable value) {
        // A null value removes the key instead of writing it, so getAsObject later returns null
        // for it.
        if (value == null) {
            remove(key);
            return;
        }
        synchronized (LOCK) {
            dir.mkdirs();
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(new FileOutputStream(file(key)));
                out.writeObject(value);
            } catch (Exception e) {
                e.printStackTrace();
                // A write that fails part-way would leave a file that cannot be read back, so that
                // file is deleted.
                file(key).delete();
            } finally {
                close(out);
            }
        }
    }

    /** 读取对象, 没有或读失败时返回 null */
    public Object getAsObject(String key) {
        synchronized (LOCK) {
            File f = file(key);
            if (!f.exists()) {
                return null;
            }
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new FileInputStream(f));
                return in.readObject();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                close(in);
            }
        }
    }

    public boolean remove(String key) {
        synchronized (LOCK) {
            // Returns false when the key had no file.
            return file(key).delete();
        }
    }

    /** 清空这个缓存名下的所有键 */
    public void clear() {
        synchronized (LOCK) {
            // Deletes each entry directly inside the cache folder; the folder itself stays.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
    }

    private File file(String key) {
        try {
            // URL-encoding turns any key into a single file name, so "a/b" becomes "a%2Fb" and a
            // slash cannot open a subfolder. Java always supports UTF-8, so the hashCode fallback
            // does not run.
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }

    /**
     * Close errors are swallowed so they cannot hide the result or exception of the try block.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
