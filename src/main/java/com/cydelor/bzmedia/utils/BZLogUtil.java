/*
 * Static wrappers over android.util.Log, one for each level the media library uses.
 */
package com.cydelor.bzmedia.utils;

import android.util.Log;

public class BZLogUtil {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * The throwable's toString becomes the message, and its stack trace is logged with it.
     */
    public static void e(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
