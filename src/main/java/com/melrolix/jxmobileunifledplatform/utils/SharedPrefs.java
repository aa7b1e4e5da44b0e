/*
 * Wraps one named SharedPreferences file, writing each value synchronously with commit and reading
 * with fixed defaults: empty string, 0, false, or true for getBooleanDefaultTrue.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    private Context context;

    public SharedPrefs(Context context) {
        this.context = context;
    }

    /**
     * Looked up on every call; Context returns the same cached SharedPreferences object for the
     * same file name.
     */
    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("melrolix_jiangxi_mobile", Context.MODE_APPEND);
    }

    /**
     * commit blocks until the value is written and its boolean result is dropped, so a failed
     * write goes unnoticed.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public String getString2(String key) {
        return getPrefs().getString(key, "");
    }

    /**
     * A missing key and a stored 0 both read as 0, so callers cannot tell them apart.
     */
    public int getInt2(String key) {
        return getPrefs().getInt(key, 0);
    }
    public boolean getBoolean2(String key) {
        return getPrefs().getBoolean(key, false);
    }
    /**
     * For flags that count as on until false has been stored.
     */
    public boolean getBooleanDefaultTrue(String key) {
        return getPrefs().getBoolean(key, true);
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(key);
        editor.commit();
    }
}
