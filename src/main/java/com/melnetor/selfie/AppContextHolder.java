package com.melnetor.selfie;

import android.content.Context;

/** Holds the application context of the main process. */
public class AppContextHolder {
    private static final AppContextHolder instance = new AppContextHolder();
    public Context context;

    public static AppContextHolder getInstance() {
        return instance;
    }
}
