package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase instance ids, which are not rebuilt here: this app install's push token,
 * made once per run.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
