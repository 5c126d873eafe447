package com.dravavio.registry;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Settings under path-like keys ("/QiWu/Service/Host"). Defaults come from the settings file
 * shipped in the assets; a value set with putString is stored in SharedPreferences, so it persists
 * across starts and wins over the default. Each set tells the listeners of its key.
 */
public class ConfigRegistry {
    public static final String SETTINGS_ASSET = "settings.properties";
    private static final String PREFS_NAME = "config_registry";
    private static final ConfigRegistry INSTANCE = new ConfigRegistry();

    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private final Map<String, CopyOnWriteArrayList<EntryListener>> listeners = new ConcurrentHashMap<>();
    private volatile SharedPreferences prefs;

    public static ConfigRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the defaults from assets/settings.properties and opens the stored values; the App
     * calls it at start. A reload drops the listeners of the previous start.
     */
    public synchronized void load(Context context) {
        Properties p = new Properties();
        try (InputStream in = context.getAssets().open(SETTINGS_ASSET)) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read assets/" + SETTINGS_ASSET, e);
        }
        defaults.clear();
        for (String key : p.stringPropertyNames()) {
            // Values are trimmed; keys are kept as the file has them.
            defaults.put(key, p.getProperty(key).trim());
        }
        // Listeners of a previous start would otherwise keep hearing keys of the new one.
        listeners.clear();
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, else the default, else null. */
    public String getValue(String key) {
        // Before load only defaults are read, and those are empty, so every key gives null.
        String value = prefs == null ? null : prefs.getString(key, null);
        return value != null ? value : defaults.get(key);
    }

    public String getString(String key) {
        return getValue(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getValue(key);
        // parseBoolean is true only for "true" in any case, so "yes" or "1" gives false; a missing
        // or empty value gives defaultValue.
        return value == null || value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getInt(String key, int defaultValue) {
        try {
            // A missing key throws a NullPointerException here and yields defaultValue, as does
            // "1.5"; " 12 " yields 12.
            return Integer.parseInt(getValue(key).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** Stores the value (it persists across starts) and tells the key's listeners. */
    public void putString(String key, String value) {
        if (prefs == null) {
            throw new IllegalStateException("ConfigRegistry.load(context) has not run");
        }
        // commit writes before the listeners are told, so one that reads the key back gets the new
        // value. A null value removes the key, and the default shows again.
        prefs.edit().putString(key, value).commit();
        CopyOnWriteArrayList<EntryListener> keyListeners = listeners.get(key);
        if (keyListeners != null) {
            for (EntryListener listener : keyListeners) {
                // Listeners run on the caller's thread.
                listener.onEntry(key, value);
            }
        }
    }

    /**
     * Synchronized so two first adds for a key share one list; addIfAbsent keeps a listener from
     * being added twice.
     */
    public synchronized void addListener(String key, EntryListener listener) {
        CopyOnWriteArrayList<EntryListener> keyListeners = listeners.get(key);
        if (keyListeners == null) {
            keyListeners = new CopyOnWriteArrayList<>();
            listeners.put(key, keyListeners);
        }
        keyListeners.addIfAbsent(listener);
    }

    /**
     * An emptied list stays in the map.
     */
    public void removeListener(String key, EntryListener listener) {
        CopyOnWriteArrayList<EntryListener> keyListeners = listeners.get(key);
        if (keyListeners != null) {
            keyListeners.remove(listener);
        }
    }
}
