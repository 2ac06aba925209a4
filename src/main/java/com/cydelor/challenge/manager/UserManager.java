package com.cydelor.challenge.manager;

import android.app.Activity;
import android.content.Context;

import com.cydelor.common.utils.JsonUtils;
import com.cydelor.login.LoginCore;
import com.cydelor.login.LoginFacade;
import com.cydelor.login.UserInfo;

/** The signed-in user of the challenge module: the login client's stored user, kept at hand. */
public class UserManager {
    private static final UserManager instance = new UserManager();
    private Context context;
    private UserInfo userInfo;

    public static UserManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        userInfo = LoginFacade.loadUserInfo(context);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** Keeps the user and stores it where the login client reads it back. */
    public void saveUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        LoginCore.saveUserPref(context, "sp_key_user_info", JsonUtils.toJson(userInfo));
    }

    public void logout(Activity activity) {
        LoginFacade.logout(activity);
        userInfo = null;
    }
}
