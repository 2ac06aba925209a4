package com.melnetor.util;

import android.content.Context;
import android.os.Build;

public class AppUtil {

    /** A device before Android 5.0 counts as low version: mirror and the camera's top menu default off. */
    public static boolean isLowVersion(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }
}
