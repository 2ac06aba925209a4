package com.melnetor.event;

import android.content.Context;

import com.melnetor.stat.StatApi;

/** Hands its events on to StatApi. */
public class EventLogger3 {

    public static void logEvent(Context context, String event) {
        StatApi.onEvent(context, event);
    }
}
