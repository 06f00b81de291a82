package com.zentafen.yssc.utils.custom;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A disk cache of serialized values, one file per key in the app's cache folder. init() must be
 * called first.
 */
public class CacheDiskStaticUtils {

    private static File cacheDir;

    public static void init(Context context) {
        cacheDir = new File(context.getCacheDir(), "cacheUtils");
    }

    /**
     * Writes the value under the key, replacing an older one. The file is written beside and then
     * renamed, so a reader never sees half a value.
     */
    public static synchronized void put(String key, Serializable value) {
        cacheDir.mkdirs();
        File tmp = new File(cacheDir, key + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(new File(cacheDir, key))) tmp.delete();
    }

    /**
     * The value under the key, or null if there is none or it can't be read.
     */
    public static synchronized Object getSerializable(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
