/*
 * One screen-shape check for the challenge screens.
 */
package com.cydelor.challenge.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /** Shorter than 16:9. */
    public static boolean isShortScreen(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Compares height/width with 16/9 by cross-multiplying integers. 1920x1080 gives 17280
        // against 17280, so it is not short; 1280x800 gives 11520 < 12800, so it is short.
        return metrics.heightPixels * 9 < metrics.widthPixels * 16;
    }
}
