/*
 * Three static forwarders to StatApi.onEvent: one for a bare event name, one for an event with a
 * single key/value pair, and one for an event with a caller's map of parameters.
 */
package com.melnetor.analytics;

import android.content.Context;

import com.melnetor.stat.StatApi;

import java.util.Collections;
import java.util.Map;

/** Hands events on to StatApi. */
public class EventLogger {

    public static void logEvent(Context context, String event) {
        StatApi.onEvent(context, event);
    }

    public static void onEvent(Context context, String event, String key, String value) {
        // Collections.singletonMap wraps the one pair as an immutable one-entry map.
        StatApi.onEvent(context, event, Collections.singletonMap(key, value));
    }

    public static void onEventWithParams(Context context, String event, Map<String, String> params) {
        StatApi.onEvent(context, event, params);
    }
}
