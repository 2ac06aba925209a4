package com.cydelor.common.utils;

/** A debug assertion: a false condition throws while debug is on and is logged otherwise. */
public class Assert {

    public static void check(boolean condition) {
        if (!condition) {
            if (DebugConfig.DEBUG) {
                throw new IllegalStateException("assertion failed");
            }
            android.util.Log.e("Assert", "assertion failed", new Throwable());
        }
    }
}
