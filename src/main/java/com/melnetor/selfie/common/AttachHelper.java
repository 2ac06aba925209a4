package com.melnetor.selfie.common;

import android.app.Application;
import android.os.SystemClock;

/** Runs when the application is attached: notes the start time of the process. */
public class AttachHelper {
    private static long attachTime;

    public static void attach(Application application) {
        attachTime = SystemClock.elapsedRealtime();
    }
}
