package com.melnetor.selfie;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.melnetor.selfie.setting.SettingActivity;

/**
 * The home screen: the entries to the camera, the editor, collage, the shop and the settings,
 * with the places for the top banner, the home ad and the launch cover.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /** True while the user drags the top banner; the banner's auto-advance waits meanwhile. */
    public static boolean isBannerScrolling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig config = AppConfig.getInstance();
        config.context = getApplicationContext();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        config.sampleIndex = metrics.widthPixels;
        config.sampleCount = metrics.heightPixels;
        config.initAds(this, !config.isAvailable());

        setContentView(R.layout.activity_main);
        for (int id : new int[]{R.id.btn_home_camera, R.id.btn_home_edit, R.id.btn_home_collage,
                R.id.btn_home_shop, R.id.btn_home_setting}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_home_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }
}
