package com.melnetor.event;

import android.content.Context;

import com.melnetor.stat.StatApi;

/** Hands its ad events on to StatApi. */
public class AdEventLogger {

    public static void logEvent(Context context, String event) {
        StatApi.onEvent(context, event);
    }
}
