package com.melnetor.util;

import android.content.Context;

import com.melnetor.selfie.AppConfig;

/** Resources (filters, templates, by name) that the user unlocked one by one. */
public class UnlockChecker {

    private static String key(String name) {
        return "resource_unlocked_" + name;
    }

    public static boolean isUnlocked(Context context, String name) {
        return AppConfig.getInstance().getBooleanOrDefault(key(name), false);
    }

    public static void unlock(Context context, String name) {
        AppConfig.getInstance().putBoolean(key(name), true);
    }
}
