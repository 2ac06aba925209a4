package com.cydelor.share.module.platform;

import android.app.Activity;

/** Stand-in for the Facebook share SDK: shares the app's link through the Facebook app. */
public class FacebookShare {

    public static void share(Activity activity) {
        AppShare.send(activity, "com.facebook.katana");
    }
}
