/*
 * Global debug flag; setDebug also switches LogUtils, which a direct write to DEBUG skips.
 */
package com.cydelor.common.utils;

/** The editing libraries' debug switch. */
public class DebugConfig {
    public static boolean DEBUG = false;

    public static boolean isDebug() {
        return DEBUG;
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
        LogUtils.setDebug(debug);
    }
}
