/*
 * Stores and reads single values in one private SharedPreferences file, choosing the typed put or
 * get from the runtime class of the value passed in. Overloads without a Context use the one saved
 * by init, so init must run before any of them is called.
 */
package com.zentafen.yssc.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    private static Context mContext;
    private static final String FILE_NAME = "share_yssc";

    public static void init(Context context) {
        mContext = context;
    }

    public static void setParam(final String key, final Object object, boolean isCommit) {
        setParam(mContext, key, object, isCommit);
    }

    public static void setParam(Context context, final String key, final Object object, boolean isCommit) {
        // The simple class name picks the editor call; a value of any other type writes nothing,
        // though the edit is still committed or applied, and a null value throws
        // NullPointerException.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }
        if (isCommit) {
            editor.commit(); // 同步
        } else {
            editor.apply();  // 异步
        }
    }

    public static void setParam(final String key, final Object object) {
        setParam(mContext, key, object, false);
    }

    public static void setParam(Context context, final String key, final Object object) {
        setParam(context, key, object, false);
    }

    public static Object getParam(final String key, final Object defaultObject) {
        return getParam(mContext, key, defaultObject);
    }

    public static Object getParam(Context context, final String key, final Object defaultObject) {
        // The default's type decides which getter runs, so a key must be read with a default of
        // the type it was stored with; passing Integer 0 returns the stored int boxed, or 0 if the
        // key is absent. Any other default type returns null.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    public static void clear() {
        clear(mContext);
    }

    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Removes every key in this file and writes the change before returning.
        sp.edit().clear().commit();
    }
}
