package com.melnetor.util;

import android.content.Context;

import com.cydelor.common.utils.l;

public class MarketUtil {

    public static boolean isNetworkConnected(Context context) {
        return l.a(context);
    }
}
