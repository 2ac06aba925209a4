package com.cydelor.common.utils;

import android.os.SystemClock;

/** Debounce: a click within 500 ms of the one before is a fast click. */
public class ClickUtils {
    private static long lastClickTime;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
