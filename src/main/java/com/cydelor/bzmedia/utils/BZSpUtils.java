/*
 * Writes booleans into the media library's private preferences through the app context held by
 * AppConfig.
 */
package com.cydelor.bzmedia.utils;

import android.content.Context;

import com.melnetor.selfie.AppConfig;

/** The media library's preferences ("bz_sp"). */
public class BZSpUtils {

    public static void put(String key, boolean value) {
        Context context = AppConfig.getInstance().context;
        // Before AppConfig has a context, the write is dropped silently; apply() then stores the
        // value asynchronously.
        if (context != null) {
            context.getSharedPreferences("bz_sp", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
        }
    }
}
