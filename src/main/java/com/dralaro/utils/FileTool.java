/*
 * File helpers: copying one file, deleting a folder tree, summing a tree's size, and formatting a
 * byte count. The delete and size walks recurse into subfolders.
 */
package com.dralaro.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** 文件工具 */
public class FileTool {

    /** 复制文件, 需要时建目标的上级目录 */
    public static void copy(String from, String to) throws IOException {
        File dst = new File(to);
        // Opening the output would empty the file first, so copying a file onto itself, even
        // through another path to it, returns without touching it.
        if (new File(from).getCanonicalPath().equals(dst.getCanonicalPath())) {
            return;
        }
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        InputStream in = new FileInputStream(from);
        try {
            // The nested finally blocks close each stream even when a read or write throws, and
            // the exception still reaches the caller.
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** 删除文件夹里的内容, deleteThisPath 为 true 时连文件夹本身也删除 */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        if (path == null || path.length() == 0) {
            return;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Children are always deleted themselves, so a folder is empty by the time its
                    // own delete runs, which File.delete needs for a directory.
                    deleteFolderFile(f.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    /** 文件或文件夹的总字节数 */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles can return null for an unreadable folder, which then counts as 0 bytes.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /** 字节数转文字, 如 "1.2MB" */
    public static String getFormatSize(long size) {
        // Each unit is used once the value reaches 1024 of the one below. So 500 gives "500B", and
        // 1258291 bytes is 1228.8 KB, which is 1.2 MB, giving "1.2MB".
        double kb = size / 1024.0;
        if (kb < 1) {
            return size + "B";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return String.format(Locale.US, "%.1fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", gb);
    }
}
