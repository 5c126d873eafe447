package com.dravavio.registry;

/**
 * Told of each value set under the key it was added for (ConfigRegistry.addListener), on the
 * thread that set it.
 */
public interface EntryListener {
    void onEntry(String key, String value);
}
