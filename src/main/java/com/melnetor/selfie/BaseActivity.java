package com.melnetor.selfie;

import android.support.v7.app.AppCompatActivity;

/** The base of the app's screens. */
public class BaseActivity extends AppCompatActivity {
}
