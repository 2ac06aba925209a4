package com.melnetor.selfie.common;

import android.app.Application;

/** Runs when the application is attached; nothing in the app needs work there. */
public class AttachHelper {

    public static void attach(Application application) {
    }
}
