package com.melnetor.analytics;

import android.content.Context;

import com.melnetor.stat.StatApi;

/** Hands events on to StatApi. */
public class EventLogger {

    public static void logEvent(Context context, String event) {
        StatApi.onEvent(context, event);
    }
}
