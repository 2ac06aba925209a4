package com.melnetor.account;

import android.app.Activity;
import android.content.Context;

import com.cydelor.login.LoginFacade;
import com.cydelor.login.UserInfo;

/** The app's signed-in user, as the login client keeps it. */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /** Null while nobody is logged in. */
    public UserInfo getLoginUser(Context context) {
        return LoginFacade.loadUserInfo(context);
    }

    /** Signs out of the provider and the server and ends the session. */
    public void logout(Activity activity) {
        LoginFacade.logout(activity);
    }
}
