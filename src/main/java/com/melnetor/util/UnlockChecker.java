package com.melnetor.util;

import android.content.Context;

/** Resources (filters, templates, by name) that the user unlocked one by one. */
public class UnlockChecker {

    private static final String FILE = "resource_unlocked";

    public static boolean isUnlocked(Context context, String name) {
        return (Boolean) PrefUtil.get(context, FILE, name, false);
    }

    public static void unlock(Context context, String name) {
        PrefUtil.put(context, FILE, name, true);
    }
}
