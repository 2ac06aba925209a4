package com.cydelor.challenge.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** The challenge module's settings, in the "challenge_config" preferences. */
public class ConfigManager {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("challenge_config", Context.MODE_PRIVATE);
    }

    /** The login screen explains its permission request once. */
    public static boolean shouldShowPermissionDialog(Context context) {
        return !prefs(context).getBoolean("permission_dialog_shown", false);
    }

    public static void setPermissionDialogShown(Context context) {
        prefs(context).edit().putBoolean("permission_dialog_shown", true).apply();
    }

    /** After a login, an incomplete profile is completed. */
    public static boolean isProfileTestEnabled(Context context) {
        return prefs(context).getBoolean("profile_test_enabled", true);
    }

    /** The profile needs a birthday (a user of at least 13). */
    public static boolean isBirthdayRequired(Context context) {
        return prefs(context).getBoolean("birthday_required", true);
    }
}
