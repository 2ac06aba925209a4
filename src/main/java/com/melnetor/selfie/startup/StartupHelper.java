package com.melnetor.selfie.startup;

import android.app.Application;

/** The start-up step of the selfie module: nothing in the app needs one. */
public class StartupHelper {

    public static void init(Application application) {
    }
}
