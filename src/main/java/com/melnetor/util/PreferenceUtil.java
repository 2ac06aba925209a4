package com.melnetor.util;

import android.content.Context;

/** The app's general preference store, named at init; nothing reads it, so nothing is opened. */
public class PreferenceUtil {

    public static void init(Context context, String name) {
    }
}
