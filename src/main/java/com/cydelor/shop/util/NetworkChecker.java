package com.cydelor.shop.util;

import android.content.Context;

import com.cydelor.common.utils.NetworkUtils;

public class NetworkChecker {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
