package com.cydelor.challenge.manager;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in user of the challenge module, kept in the "challenge_user" preferences. */
public class UserManager {
    private static final UserManager instance = new UserManager();
    private SharedPreferences preferences;

    public static UserManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("challenge_user", Context.MODE_PRIVATE);
    }
}
