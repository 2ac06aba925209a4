/*
 * Forwards click events to StatApi unchanged: one method sends an event name alone, the other
 * sends it with a parameter map.
 */
package com.melnetor.analytics;

import android.content.Context;

import com.melnetor.stat.StatApi;

import java.util.Map;

/** Hands click events on to StatApi. */
public class ClickLogger {

    public static void onEvent(Context context, String event) {
        StatApi.onEvent(context, event);
    }

    public static void onEventWithParams(Context context, String event, Map<String, String> params) {
        StatApi.onEvent(context, event, params);
    }
}
