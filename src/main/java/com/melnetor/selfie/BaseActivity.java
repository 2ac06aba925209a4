package com.melnetor.selfie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/** The base of the app's screens. */
public class BaseActivity extends AppCompatActivity {
    /** Shows a toast whose string resource is the message's arg1. */
    protected static final int MSG_TOAST = 4100;
    /** Closes the screen. */
    protected static final int MSG_FINISH = 4098;

    protected AppConfig mConfig = AppConfig.getInstance();
    /** Set before onCreate to hide the navigation bar. */
    protected boolean mIsHiddenNavigationBar = false;
    /** On the main looper; its messages go to handleMessage. */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mIsHiddenNavigationBar) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    protected void handleMessage(Message msg) {
        if (msg.what == MSG_TOAST) {
            Toast.makeText(this, msg.arg1, Toast.LENGTH_SHORT).show();
        } else if (msg.what == MSG_FINISH) {
            finish();
        }
    }

    /** Closes the screen with no transition; may be called from any thread. */
    public void finishWithoutAnim() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        });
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
