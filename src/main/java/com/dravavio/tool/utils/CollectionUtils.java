package com.dravavio.tool.utils;

import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    @SafeVarargs
    public static <K, V> HashMap<K, V> newHashMap(Pair<K, V>... pairs) {
        HashMap<K, V> map = new HashMap<>();
        for (Pair<K, V> pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    /**
     * True when every value equals the given one; an empty map counts as all equal.
     */
    public static <K, V> boolean allValuesEqual(Map<K, V> map, V value) {
        for (V v : map.values()) {
            if (value == null ? v != null : !value.equals(v)) {
                return false;
            }
        }
        return true;
    }
}
