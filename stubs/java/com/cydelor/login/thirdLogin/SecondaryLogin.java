package com.cydelor.login.thirdLogin;

import android.app.Activity;

/** Stand-in for Google sign-in (request code 64207), which is not rebuilt here. */
public class SecondaryLogin extends StandInProvider {
    public static final Session session = new Session();

    public SecondaryLogin() {
        super(session, 2, 64207);
    }

    public static void logout(Activity activity) {
        session.signedIn = false;
    }
}
