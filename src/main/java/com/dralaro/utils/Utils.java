/*
 * Static helpers used across the app: count formatting, reading one field from image metadata
 * JSON, string checks, writing objects to files with saveFile and reading them back with
 * readFile2, counting files, and short toasts. None of them keeps state. The file helpers catch
 * their own errors and report failure only as null or as a missing file.
 */
package com.dralaro.utils;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Pattern;

/** 常用小工具 */
public class Utils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /** 点赞数文字: 一万以下原样, 以上如 "1.2万" */
    public static String dianZan(int num) {
        // Values below ten thousand are shown as they are, so 9999 gives "9999". Negative values
        // also take this branch.
        if (num < 10000) {
            return String.valueOf(num);
        }
        // Formats one decimal with Locale.US so the separator is always a dot: 12345 gives 1.2345,
        // then "1.2", then "1.2万".
        String s = String.format(Locale.US, "%.1f", num / 10000.0);
        // Whole values drop the ".0": 20000 gives "2.0", then "2万". 99999 rounds to "10.0" and
        // becomes "10万".
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        return s + "万";
    }

    /** 图片 fileInfo (JSON) 里的 address.street, 没有时返回 null */
    public static String dizi(String fileInfo) {
        String s = null;
        if (fileInfo != null && !fileInfo.equals("")) {
            try {
                JSONObject jo = new JSONObject(fileInfo);
                // A missing address object or street key throws JSONException, as does malformed
                // JSON. The exception is printed and s stays null.
                s = jo.getJSONObject("address").getString("street");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /** null 或只有空白 */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** 读出 saveFile 保存的对象, 失败返回 null */
    public static Object readFile2(String path) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            // Any failure yields null, including a missing file, a class that no longer matches
            // the stored data, or a truncated stream.
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** 文件夹里的文件个数, 文件夹不存在时为 0 */
    public static int readFileNum(String dir) {
        // listFiles returns null when the path does not exist or is not a directory.
        // Subdirectories are not counted.
        File[] files = new File(dir).listFiles();
        int n = 0;
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    n++;
                }
            }
        }
        return n;
    }

    /** 把对象序列化保存到 path, 需要时建上级目录 */
    public static void saveFile(String path, Serializable obj) {
        File f = new File(path);
        // A bare file name has no parent, so directory creation is skipped.
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(f));
            out.writeObject(obj);
        } catch (Exception e) {
            // Write errors are only printed, and the caller gets no signal.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
