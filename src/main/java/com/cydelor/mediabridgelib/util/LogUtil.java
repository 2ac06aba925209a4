package com.cydelor.mediabridgelib.util;

import android.util.Log;

import com.cydelor.common.utils.DebugConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Timing logs, with the debug switch on: stopLogTime logs the milliseconds since startLogTime of
 * the same label.
 */
public class LogUtil {
    private static final Map<String, Long> starts = new HashMap<>();

    public static synchronized void startLogTime(String label) {
        if (!DebugConfig.isDebug()) {
            return;
        }
        starts.put(label, System.currentTimeMillis());
    }

    public static synchronized void stopLogTime(String label) {
        Long start = starts.remove(label);
        if (start != null) {
            Log.d("LogUtil", label + " " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
