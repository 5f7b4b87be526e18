/*
 * Reads and writes boolean flags in a named, app-private SharedPreferences file.
 */
package com.dralaro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences 的简单封装 */
public class CCM_SharePreference {
    private final SharedPreferences sp;

    public CCM_SharePreference(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean readBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void saveBoolean(String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a following read
        // already sees the value.
        sp.edit().putBoolean(key, value).apply();
    }
}
