package com.melnetor.analytics;

import android.content.Context;

import com.melnetor.stat.StatApi;

/** Hands a session's resume on to StatApi. */
public class SessionTracker {

    public static void onResume(Context context) {
        StatApi.onEvent(context, "session_resume");
    }
}
