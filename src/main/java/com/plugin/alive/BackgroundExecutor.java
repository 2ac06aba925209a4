package com.plugin.alive;

import com.AppExecutor;

/** Background jobs run on the app's executor. */
public class BackgroundExecutor {

    public static AppExecutor getInstance() {
        return AppExecutor.getInstance();
    }
}
