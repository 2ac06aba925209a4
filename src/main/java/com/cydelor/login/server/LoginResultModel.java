package com.cydelor.login.server;

/** The data of a login answer. */
public class LoginResultModel {
    public String uid;
    public String userName;
    public int gender;
    /** The provider type the user signed in with. */
    public int type;
    public boolean isNewUser;
    public String token;
    /** Milliseconds; Long.MIN_VALUE while unknown, as in UserInfo. */
    public long birthTime = Long.MIN_VALUE;
    public String headImg;
}
