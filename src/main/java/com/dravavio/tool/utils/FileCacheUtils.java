package com.dravavio.tool.utils;

import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * A named in-memory cache of at most maxCount entries, the memory side of a KvStore. One instance
 * per name.
 */
public final class FileCacheUtils {
    private static final Map<String, FileCacheUtils> INSTANCES = new HashMap<>();

    private final LruCache<String, Object> cache;

    private FileCacheUtils(int maxCount) {
        cache = new LruCache<>(maxCount);
    }

    public static synchronized FileCacheUtils getInstance(String name, int maxCount) {
        FileCacheUtils instance = INSTANCES.get(name);
        if (instance == null) {
            instance = new FileCacheUtils(maxCount);
            INSTANCES.put(name, instance);
        }
        return instance;
    }

    Object get(String key) {
        return cache.get(key);
    }

    void put(String key, Object value) {
        cache.put(key, value);
    }

    void remove(String key) {
        cache.remove(key);
    }

    void clear() {
        cache.evictAll();
    }
}
