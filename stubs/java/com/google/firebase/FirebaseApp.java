package com.google.firebase;

import android.content.Context;

/** Stand-in for Firebase, which is not rebuilt here: initialising names the default app. */
public class FirebaseApp {
    private static FirebaseApp defaultApp;

    public static FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }
}
