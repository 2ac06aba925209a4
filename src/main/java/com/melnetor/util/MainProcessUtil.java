package com.melnetor.util;

import android.content.Context;

/** Called in the app's main process at start; nothing here depends on which process runs. */
public class MainProcessUtil {

    public static void init(Context context) {
    }
}
