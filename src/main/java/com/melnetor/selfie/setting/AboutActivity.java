/*
 * Shows the about screen from its layout; creating it does nothing beyond setting that content
 * view.
 */
package com.melnetor.selfie.setting;

import android.os.Bundle;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;

/** About the app. */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
    }
}
