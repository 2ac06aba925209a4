package com.cydelor.share.module.platform;

import android.app.Activity;

/** Stand-in for the Twitter share kit: shares the app's link through the Twitter app. */
public class TwitterShare {
    private static final TwitterShare instance = new TwitterShare();

    public static TwitterShare getInstance() {
        return instance;
    }

    public boolean share(Activity activity) {
        return AppShare.send(activity, "com.twitter.android");
    }
}
