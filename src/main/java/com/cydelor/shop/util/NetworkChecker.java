package com.cydelor.shop.util;

import android.content.Context;

import com.cydelor.common.utils.l;

public class NetworkChecker {

    public static boolean isNetworkAvailable(Context context) {
        return l.a(context);
    }
}
