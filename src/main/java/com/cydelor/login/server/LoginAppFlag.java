package com.cydelor.login.server;

/** The app a login comes from, sent with the login; config.json names it by its number. */
public enum LoginAppFlag {
    OTHER(0),
    APP_SOCIAL(1),
    APP_SWEET_SOCIAL(2),
    APP_SWEET_CHL(3);

    public final int appFlag;

    LoginAppFlag(int appFlag) {
        this.appFlag = appFlag;
    }
}
