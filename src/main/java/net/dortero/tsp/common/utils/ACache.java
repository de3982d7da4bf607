package net.dortero.tsp.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * File-backed key/value cache. Each key is one file in an "ACache" folder under the given
 * directory, holding the serialized value, so entries survive a restart.
 */
public class ACache {
    private static final String TAG = "ACache";

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * Opens the cache kept under dir (usually getFilesDir()).
     */
    public static ACache get(File dir) {
        File cacheDir = new File(dir, "ACache");
        cacheDir.mkdirs();
        return new ACache(cacheDir);
    }

    public void put(String key, String value) {
        put(key, (Serializable) value);
    }

    public void put(String key, Serializable value) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(new File(cacheDir, key)));
            out.writeObject(value);
        } catch (Exception e) {
            LogUtil.e(TAG, "put " + key + ": " + e);
        } finally {
            close(out);
        }
    }

    /**
     * The stored value as text (a non-String value gives its toString()), or null if absent.
     */
    public String getAsString(String key) {
        Object value = getAsObject(key);
        return value == null ? null : value.toString();
    }

    /**
     * The stored value, or null if absent or unreadable.
     */
    public Object getAsObject(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            LogUtil.e(TAG, "get " + key + ": " + e);
            return null;
        } finally {
            close(in);
        }
    }

    public boolean remove(String key) {
        return new File(cacheDir, key).delete();
    }

    /**
     * Removes every entry.
     */
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // nothing left to do
            }
        }
    }
}
