package com.cydelor.common.utils;

import android.util.Log;

/** Debug logging that only speaks while debug is on. */
public class LogUtils {
    private static boolean debug;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
