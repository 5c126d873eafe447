/*
 * Lazily creates one shared instance over a private SharedPreferences file opened through the app
 * context. Getters read straight from the preferences, and each setter stores its single value
 * with apply, so readers see it at once while the disk write happens in the background.
 */
package com.dravavio.tool.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * App-wide flags and counters in one SharedPreferences file. Unset ints read 0, unset longs -1,
 * unset booleans false and unset string sets null.
 */
public class SpHelper {

    /**
     * Volatile so a thread that sees a non-null instance also sees the fully constructed object,
     * which the double-checked locking in getInstance relies on.
     */
    private static volatile SpHelper instance;

    private final SharedPreferences sp;

    private SpHelper(Context context) {
        sp = context.getSharedPreferences("SpHelper", Context.MODE_PRIVATE);
    }

    public static SpHelper getInstance() {
        if (instance == null) {
            synchronized (SpHelper.class) {
                // Checked again under the lock, because another thread may have created the
                // instance between the first check and entering the block.
                if (instance == null) {
                    instance = new SpHelper(AppContextHolder.getAppContext());
                }
            }
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * The overloads are chosen by argument type, so put(key, true) stores a boolean and put(key,
     * 3) an int.
     */
    public void put(String key, boolean value) {
        putBoolean(key, value);
    }

    public void put(String key, int value) {
        putInt(key, value);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        return sp.getLong(key, -1L);
    }

    /** A copy, which callers may change. */
    public Set<String> getStringSet(String key) {
        Set<String> set = sp.getStringSet(key, null);
        // The set SharedPreferences returns must not be modified, so callers get a HashSet copy
        // instead.
        return set == null ? null : new HashSet<>(set);
    }

    public void putStringSet(String key, Set<String> value) {
        // Copying the argument keeps later changes to the caller's set from reaching the stored
        // value; passing null removes the key, so the next read gives null.
        sp.edit().putStringSet(key, value == null ? null : new HashSet<>(value)).apply();
    }
}
