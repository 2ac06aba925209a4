/*
 * put picks the editor call from the runtime type of the value, and get picks the getter from the
 * type of the default, so a key must be read with a default of the type it was written with or
 * SharedPreferences throws ClassCastException. The forms without a file name use the package name
 * plus _preferences, the file the platform's default preferences use.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value of a platform SharedPreferences file by the boxed type of the value.
 */
public class PrefUtil {

    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type is stored as its text, so a Double 2.5 becomes "2.5"; null removes
            // the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes the file in the background.
        editor.apply();
    }

    /** Returns the stored value in the boxed type of the default. */
    public static Object get(Context context, String file, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // A null default reads a string, or null when absent.
        return sp.getString(key, (String) defValue);
    }

    /** The app's default preferences file. */
    private static String defaultFile(Context context) {
        return context.getPackageName() + "_preferences";
    }

    public static void put(Context context, String key, Object value) {
        put(context, defaultFile(context), key, value);
    }

    public static Object get(Context context, String key, Object defValue) {
        return get(context, defaultFile(context), key, defValue);
    }
}
