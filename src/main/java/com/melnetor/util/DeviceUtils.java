/*
 * Caches the screen's pixel width when init runs; getScreenWidth returns 0 before init and does
 * not follow a later rotation unless init runs again.
 */
package com.melnetor.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** The device's screen size, read once at start. */
public class DeviceUtils {
    private static int screenWidth;

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }
}
