package com.cydelor.ad.util;

import android.util.Log;

/** Stand-in for the ad SDK's debug log. */
public class AdLog {

    public static void d(String message) {
        Log.d("AdSdk", message);
    }
}
