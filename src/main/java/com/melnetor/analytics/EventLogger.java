package com.melnetor.analytics;

import android.content.Context;

import com.melnetor.stat.StatApi;

import java.util.Collections;

/** Hands events on to StatApi. */
public class EventLogger {

    public static void logEvent(Context context, String event) {
        StatApi.onEvent(context, event);
    }

    public static void onEvent(Context context, String event, String key, String value) {
        StatApi.onEvent(context, event, Collections.singletonMap(key, value));
    }
}
