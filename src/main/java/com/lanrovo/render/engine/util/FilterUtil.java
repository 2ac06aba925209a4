package com.lanrovo.render.engine.util;

import android.content.Context;

/** The render engine's filter helpers: set up with the application context. */
public class FilterUtil {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
