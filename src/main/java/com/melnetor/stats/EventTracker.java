package com.melnetor.stats;

import android.content.Context;

import com.melnetor.stat.StatApi;

/** Hands an event on to StatApi. */
public class EventTracker {

    public static void trackEvent(Context context, String event) {
        StatApi.onEvent(context, event);
    }
}
