package com.cydelor.stickersdk.sticker;

import android.content.Context;

/** Stand-in for the native sticker engine's resource provider. */
public class ResProvider {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }
}
