package com.cydelor.shop.util;

import android.content.Context;

import com.cydelor.common.utils.l;

/** Whether a network is connected: the app's network check l.a under its readable name. */
public class NetworkChecker {

    public static boolean isNetworkAvailable(Context context) {
        return l.a(context);
    }
}
