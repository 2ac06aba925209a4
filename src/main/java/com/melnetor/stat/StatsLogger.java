/*
 * Passes events on to StatApi, which logs them; the key-and-value form first wraps the pair in an
 * immutable one-entry map.
 */
package com.melnetor.stat;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

/** Hands an event with its parameters on to StatApi. */
public class StatsLogger {

    public static void onEvent(Context context, String event, Map<String, String> params) {
        StatApi.onEvent(context, event, params);
    }

    public static void onEvent(Context context, String event, String key, String value) {
        StatApi.onEvent(context, event, Collections.singletonMap(key, value));
    }
}
