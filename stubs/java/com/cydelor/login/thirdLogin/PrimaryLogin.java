package com.cydelor.login.thirdLogin;

/** Stand-in for Facebook login (request code 64206), which is not rebuilt here. */
public class PrimaryLogin extends StandInProvider {
    public static final Session session = new Session();

    public PrimaryLogin() {
        super(session, 1, 64206);
    }

    public static void logout() {
        session.signedIn = false;
    }
}
