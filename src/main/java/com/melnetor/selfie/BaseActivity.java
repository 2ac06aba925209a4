package com.melnetor.selfie;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

/** The base of the app's screens. */
public class BaseActivity extends AppCompatActivity {

    /** A screen whose layout has the back button setting_back_btn closes on its click. */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View back = findViewById(R.id.setting_back_btn);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
