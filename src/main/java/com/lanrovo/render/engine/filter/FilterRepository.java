package com.lanrovo.render.engine.filter;

import android.content.Context;

/** The filter catalogue: set up at start with the application context. */
public class FilterRepository {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
