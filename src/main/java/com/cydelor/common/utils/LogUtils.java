package com.cydelor.common.utils;

import android.util.Log;

import retrofit2.Response;

/** Debug logging that only speaks while debug is on. */
public class LogUtils {
    private static boolean debug;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /** A server answer: its HTTP code and body. */
    public static void logResponse(Response<?> response) {
        if (debug && response != null) {
            Log.d("network", response.code() + " " + JsonUtils.toJson(response.body()));
        }
    }
}
