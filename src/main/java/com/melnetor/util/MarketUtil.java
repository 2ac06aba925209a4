package com.melnetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.AppExecutor;

public class MarketUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Runs the task off the main thread; the task hands its results back to the screen itself. */
    public static void execute(Activity activity, Runnable task, Handler handler) {
        AppExecutor.getInstance().execute(task);
    }
}
