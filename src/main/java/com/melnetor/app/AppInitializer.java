package com.melnetor.app;

import android.app.Application;

/** The first step of the start: keeps the application for the libraries that need it. */
public class AppInitializer {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
