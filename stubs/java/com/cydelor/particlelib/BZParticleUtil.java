package com.cydelor.particlelib;

import android.content.Context;

/** Stand-in for the native particle engine. */
public class BZParticleUtil {
    private static Context context;

    public static void init(Context ctx, boolean debug) {
        context = ctx;
    }
}
