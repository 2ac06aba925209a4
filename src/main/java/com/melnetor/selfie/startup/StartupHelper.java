package com.melnetor.selfie.startup;

import android.app.Application;
import android.content.SharedPreferences;

/** Counts the app's starts in the "startup" preferences. */
public class StartupHelper {

    public static void init(Application application) {
        SharedPreferences sp = application.getSharedPreferences("startup", 0);
        sp.edit().putInt("start_count", sp.getInt("start_count", 0) + 1).apply();
    }
}
