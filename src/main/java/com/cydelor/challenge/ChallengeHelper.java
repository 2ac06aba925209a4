package com.cydelor.challenge;

import android.app.Application;
import android.content.Context;

import com.cydelor.challenge.utils.EventUtil;

/** The challenge module: its events reach the app through the listener given here. */
public class ChallengeHelper {

    public static void init(Application application, EventUtil.EventListener listener) {
        EventUtil.setListener(listener);
    }

    /** The user left the profile completion and is logged out again: as a logout. */
    public static void onLoginAborted(Context context) {
        onLogout(context);
    }

    /** The user logged out: the module forgets what it kept for that user. */
    public static void onLogout(Context context) {
        context.getSharedPreferences("challenge_user", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
