package com.melnetor.selfie.config;

import android.app.Application;

/** The selfie module's configuration: the app reaches its application through AppConfig. */
public class SelfieConfig {

    public static void init(Application app) {
    }
}
