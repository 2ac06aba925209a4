package com.melnetor.selfie.setting.feedback;

import android.content.Context;

/** The feedback module: set up at start with the application context. */
public class FeedbackHelper {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
