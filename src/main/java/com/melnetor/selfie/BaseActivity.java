package com.melnetor.selfie;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/** The base of the app's screens. */
public class BaseActivity extends AppCompatActivity {

    /** Set before super.onCreate by a screen that hides the navigation bar. */
    protected boolean mIsHiddenNavigationBar = false;

    protected AppConfig mConfig = AppConfig.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mIsHiddenNavigationBar) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * A screen whose layout has the title bar shows its label as the title, and closes on the
     * bar's back button.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        TextView title = findViewById(R.id.tv_title);
        if (title != null) {
            title.setText(getTitle());
        }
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
