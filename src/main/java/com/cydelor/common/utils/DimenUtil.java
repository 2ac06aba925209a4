/*
 * Pixel sizes: dp values are converted through DensityUtil, and the screen width in pixels comes
 * from the context's display metrics.
 */
package com.cydelor.common.utils;

import android.content.Context;

import com.melnetor.util.DensityUtil;

public class DimenUtil {

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
