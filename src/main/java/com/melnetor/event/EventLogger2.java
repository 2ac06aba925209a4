package com.melnetor.event;

import com.melnetor.selfie.AppConfig;
import com.melnetor.stat.StatApi;

/** Hands its events on to StatApi. */
public class EventLogger2 {

    public static void logEvent(String event) {
        StatApi.onEvent(AppConfig.getInstance().context, event);
    }
}
