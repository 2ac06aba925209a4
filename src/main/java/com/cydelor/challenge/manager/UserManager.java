package com.cydelor.challenge.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.login.UserInfo;

/** The signed-in user of the challenge module, kept in the "challenge_user" preferences. */
public class UserManager {
    private static final UserManager instance = new UserManager();
    private SharedPreferences preferences;
    private UserInfo userInfo;

    public static UserManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("challenge_user", Context.MODE_PRIVATE);
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
