package com.melnetor.selfie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/** The base of the app's screens. */
public class BaseActivity extends AppCompatActivity {
    /** Runs posted work on the main thread. */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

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

    /** Hides the screen's ad; a screen with an ad view overrides it. */
    public void clearAdView() {
    }

    /** Hands a result on to the screen's fragments, for a screen that keeps it from super. */
    protected void onLifeFragmentOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
