package com.melnetor.analytics;

import android.content.Context;

import com.melnetor.stat.StatApi;

import java.util.Map;

/** Hands events with their parameters on to StatApi. */
public class UsageLogger {

    public static void onEvent(Context context, String event, Map<String, String> params) {
        StatApi.onEvent(context, event, params);
    }
}
