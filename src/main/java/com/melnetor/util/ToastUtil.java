/*
 * Shows a toast through the application context rather than the caller's, from a string resource
 * or text; the three-argument form takes Toast.LENGTH_SHORT or LENGTH_LONG as its duration, placed
 * before the resource.
 */
package com.melnetor.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int duration, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, duration).show();
    }
}
