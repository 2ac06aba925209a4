package com.melnetor.selfie;

import android.content.Intent;

/** The base of the screens that work with the app's settings and the signed-in user. */
public class BaseLoginActivity extends BaseActivity {
    public void startActivityWithoutAnim(Intent intent) {
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
