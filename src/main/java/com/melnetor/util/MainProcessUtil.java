package com.melnetor.util;

import android.content.Context;

/** Marks this process as the app's main process. */
public class MainProcessUtil {
    private static boolean mainProcess;

    public static void init(Context context) {
        mainProcess = true;
    }
}
