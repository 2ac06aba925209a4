/*
 * A static front end that owns one LoginCore and the listener, forwarding start, activity-result
 * and logout calls to it. User-info calls go to LoginCore's static methods. When loginCore is
 * null, e.g. after release, the start methods report code 4 "not init" to the listener stored by
 * init and onActivityResult does nothing.
 */
package com.cydelor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cydelor.common.utils.LogUtils;
import com.cydelor.login.server.LoginAppFlag;
import com.cydelor.login.server.UserInfoCallback;
import com.cydelor.login.thirdLogin.LoginListener;

public class LoginFacade {
    public static LoginCore loginCore;
    public static LoginListener listener;

    /**
     * Builds a new LoginCore on each call, which also replaces LoginCore.instance and the shared
     * static listener.
     */
    public static void init(Activity activity, LoginListener l) {
        loginCore = new LoginCore(activity);
        loginCore.setLoginListener(l);
        listener = l;
        LogUtils.log("LanrovoLogin", "init login manager");
    }

    public static void startLogin(LoginAppFlag flag) {
        if (loginCore != null) {
            loginCore.startPrimaryLogin(flag);
        } else {
            listener.onLoginFailed(4, "not init");
        }
    }

    public static void startSecondaryLogin(LoginAppFlag flag) {
        if (loginCore != null) {
            loginCore.startSecondaryLogin(flag);
        } else {
            listener.onLoginFailed(4, "not init");
        }
    }

    /**
     * LoginCore.logout needs the stored user for the server request, so it runs before the local
     * clear.
     */
    public static void logout(Activity activity) {
        LoginCore.logout(activity);
        LoginCore.clearUserInfo(activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginCore != null) {
            loginCore.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * These go to static LoginCore methods and do not depend on loginCore being set.
     */
    public static UserInfo loadUserInfo(Context context) {
        return LoginCore.loadUserInfo(context);
    }

    public static void fetchUserInfo(Activity context, UserInfoCallback callback) {
        LoginCore.fetchUserInfo(context, callback);
    }

    public static void fetchOtherUserInfo(Context context, String targetUserId, String userID, String token, UserInfoCallback callback) {
        LoginCore.fetchOtherUserInfo(context, targetUserId, userID, token, callback);
    }

    /**
     * Only drops the facade's reference; LoginCore.instance and the static listener keep their
     * values.
     */
    public static void release() {
        loginCore = null;
    }
}
