package com.melnetor.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.cydelor.login.UserInfo;
import com.google.gson.Gson;

/**
 * The app's signed-in user: the session the login client keeps under "sp_key_user_info" in the
 * "sp_name_user" preferences, read the way LoginFacade.loadUserInfo reads it.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /** Null while nobody is logged in. */
    public UserInfo getLoginUser(Context context) {
        String json = context.getSharedPreferences("sp_name_user", 0).getString("sp_key_user_info", "");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserInfo.class);
    }

    /** Ends the session, as LoginFacade.logout does once the login client is in. */
    public void logout(Activity activity) {
        activity.getSharedPreferences("sp_name_user", 0).edit().putString("sp_key_user_info", "").apply();
    }
}
