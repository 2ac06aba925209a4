package com.cydelor.login.thirdLogin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for a provider's sign-in screen: it closes at once with the result its provider put in
 * the intent (see StandInProvider).
 */
public class StandInSignInActivity extends Activity {
    static final String EXTRA_RESULT = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(getIntent().getIntExtra(EXTRA_RESULT, RESULT_CANCELED), getIntent());
        finish();
    }
}
