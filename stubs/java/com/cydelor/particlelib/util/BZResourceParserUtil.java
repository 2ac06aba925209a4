package com.cydelor.particlelib.util;

import android.content.Context;

/** Stand-in for the particle engine's resource parser. */
public class BZResourceParserUtil {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }
}
