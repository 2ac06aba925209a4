/*
 * Converts a RectF to a Rect by rounding each edge to the nearest integer.
 */
package com.cydelor.mediabridgelib.util;

import android.graphics.Rect;
import android.graphics.RectF;

public class CommonUtil {

    public static Rect RectFtoRect(RectF rect) {
        Rect r = new Rect();
        rect.round(r);
        return r;
    }
}
