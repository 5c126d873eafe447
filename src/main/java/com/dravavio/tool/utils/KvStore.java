package com.dravavio.tool.utils;

import java.io.Serializable;

/**
 * A key-value store kept in a memory cache in front of a disk folder, so values persist across
 * starts. Both caches are one per name, so stores over the same names share their values.
 */
public final class KvStore {
    private final FileCacheUtils memory;
    private final PathUtils disk;

    private KvStore(FileCacheUtils memory, PathUtils disk) {
        this.memory = memory;
        this.disk = disk;
    }

    public static KvStore getInstance(FileCacheUtils memory, PathUtils disk) {
        return new KvStore(memory, disk);
    }

    /**
     * The stored value, or null for a key never written.
     */
    public Object getSerializable(String key) {
        Object value = memory.get(key);
        if (value == null) {
            value = disk.get(key);
            if (value != null) {
                memory.put(key, value);
            }
        }
        return value;
    }

    /**
     * A null value removes the key.
     */
    public void putSerializable(String key, Serializable value) {
        if (value == null) {
            memory.remove(key);
        } else {
            memory.put(key, value);
        }
        disk.put(key, value);
    }

    public void putString(String key, String value) {
        putSerializable(key, value);
    }

    /**
     * The string under the key, or null if it is absent or not a string.
     */
    public String getString(String key) {
        Object value = getSerializable(key);
        return value instanceof String ? (String) value : null;
    }

    public String getStringOrDefault(String key, String defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : value;
    }

    public void clear() {
        memory.clear();
        disk.clear();
    }
}
