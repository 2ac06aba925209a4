package com.cydelor.challenge.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The base of the challenge screens: it reads the caller's bundle info, lets the screen check it
 * (a false check closes the screen), then builds the screen: content view, views, data.
 * isActive is true while the screen is resumed.
 */
public abstract class BaseActivity<T extends BaseActivityInfo> extends AppCompatActivity {
    public static final String EXTRA_BUNDLE_INFO = "bundle_info";

    protected T bundleInfo;
    protected boolean isActive;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundleInfo = (T) getIntent().getSerializableExtra(EXTRA_BUNDLE_INFO);
        if (!checkBundleInfo()) {
            finish();
            return;
        }
        initContentView();
        initView();
        initData();
    }

    protected boolean checkBundleInfo() {
        return true;
    }

    protected abstract void initContentView();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    protected int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }
}
