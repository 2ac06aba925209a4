package com.melnetor.selfie.config;

import android.app.Application;

/** The selfie module's configuration: the application it runs in. */
public class SelfieConfig {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
