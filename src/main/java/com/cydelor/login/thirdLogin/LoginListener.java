package com.cydelor.login.thirdLogin;

import com.cydelor.login.UserInfo;

/** What a login screen hears from LoginCore. */
public interface LoginListener {
    /** The provider signed the user in; the server login starts now. */
    void onLoginStart(UserInfo info);

    void onLoginSuccess(UserInfo info);

    void onLoginFailed(int errorType, String message);

    void onLoginCancel();
}
