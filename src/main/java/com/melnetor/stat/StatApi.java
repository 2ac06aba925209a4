/*
 * Writes each call as one info line in the Android log and keeps no other record; the context
 * argument is unused except by init, which logs the package name. setDebugMode only changes that
 * init line, so it has effect only when called before init. The five lifecycle methods share page,
 * which names the activity by its simple class name.
 */
package com.melnetor.stat;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * The one place that records an analytics event: every event, with its parameters, goes to the
 * log under the tag "StatApi".
 */
public class StatApi {
    private static final String TAG = "StatApi";
    private static boolean debugMode;

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName() + (debugMode ? " (debug)" : ""));
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        // The map prints with its own toString, so event share with {from=camera} logs "share
        // {from=camera}".
        Log.i(TAG, event + " " + params);
    }

    public static void setUserProperty(Context context, String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }

    public static void onCreate(Activity activity) {
        page("create", activity);
    }

    public static void onStart(Activity activity) {
        page("start", activity);
    }

    public static void onResume(Activity activity) {
        page("resume", activity);
    }

    public static void onPause(Activity activity) {
        page("pause", activity);
    }

    public static void onStop(Activity activity) {
        page("stop", activity);
    }

    private static void page(String state, Activity activity) {
        Log.i(TAG, "page " + state + " " + activity.getClass().getSimpleName());
    }
}
