package com.cydelor.mediabridgelib.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Timing logs: stopLogTime logs the milliseconds since startLogTime of the same label. */
public class LogUtil {
    private static final Map<String, Long> starts = new HashMap<>();

    public static synchronized void startLogTime(String label) {
        starts.put(label, System.currentTimeMillis());
    }

    public static synchronized void stopLogTime(String label) {
        Long start = starts.remove(label);
        if (start != null) {
            Log.d("LogUtil", label + " " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
