package com.cydelor.mediabridgelib;

import android.content.Context;

/** Stand-in for the native media bridge SDK. */
public class MediaBridgeSDK {
    private static Context context;

    public static void init(Context ctx, boolean debug) {
        context = ctx;
    }
}
