package com.melnetor.analytics;

import android.content.Context;

import com.melnetor.stat.StatApi;

/** Counts sessions: a resume after 30 s away starts a new one and records "session_start". */
public class SessionTracker {
    private static final long SESSION_GAP = 30 * 1000;
    private static long lastResume;

    public static void onResume(Context context) {
        long now = System.currentTimeMillis();
        if (now - lastResume > SESSION_GAP) {
            StatApi.onEvent(context, "session_start");
        }
        lastResume = now;
    }
}
