package com.melnetor.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.cydelor.common.utils.l;

public class MarketUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return l.a(context);
    }
}
