package com.cydelor.login.thirdLogin;

/** The profile a sign-in provider hands over; name parts are "" when the provider has none. */
public class UserInfoFromThirdPart {
    /** 1 primary (Facebook), 2 secondary (Google). */
    public int type;
    public String userId;
    public String username;
    public String firstName = "";
    public String middleName = "";
    public String lastName = "";
    public String email;
    public String phone;
    public int gender;
    public String photoUrl;
    /** yyyy-MM-dd, or empty. */
    public String birthday;
    public String location;
    public String hometown;
    public String likes;
    public String thirdPartToken;
}
