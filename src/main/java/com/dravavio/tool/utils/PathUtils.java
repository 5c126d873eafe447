package com.dravavio.tool.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's cache path, and named folders of serialized values under the files folder, the disk
 * side of a KvStore. One instance per name.
 */
public final class PathUtils {
    private static final Map<String, PathUtils> INSTANCES = new HashMap<>();

    private final File dir;

    private PathUtils(File dir) {
        this.dir = dir;
    }

    public static String getCachePath() {
        return AppContextHolder.getAppContext().getCacheDir().getAbsolutePath();
    }

    public static synchronized PathUtils getInstance(String name) {
        PathUtils instance = INSTANCES.get(name);
        if (instance == null) {
            instance = new PathUtils(new File(AppContextHolder.getAppContext().getFilesDir(), name));
            INSTANCES.put(name, instance);
        }
        return instance;
    }

    /** The stored value, or null when absent or unreadable. */
    synchronized Object get(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores the value; null removes it. */
    synchronized void put(String key, Serializable value) {
        File file = fileOf(key);
        if (value == null) {
            file.delete();
            return;
        }
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(value);
        } catch (Exception e) {
            file.delete();
        }
    }

    synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File fileOf(String key) {
        // keys may hold any character; the hex of their UTF-8 bytes is a safe file name
        StringBuilder name = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            name.append(String.format("%02x", b));
        }
        return new File(dir, name.toString());
    }
}
