package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's general preference store, one SharedPreferences file named at init. */
public class PreferenceUtil {
    private static SharedPreferences preferences;

    public static void init(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
