/*
 * Receives either a UserInfo on success, or a failure message with its code.
 */
package com.cydelor.login.server;

import com.cydelor.login.UserInfo;

public interface UserInfoCallback {
    void onSuccess(UserInfo userInfo);

    void onFail(String message, int code);
}
