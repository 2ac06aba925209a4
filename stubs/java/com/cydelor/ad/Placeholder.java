package com.cydelor.ad;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in only, no SDK class: the placeholder ad that the stand-in network fills every request
 * with, a plain solid image, the word "Ad", and a title and button text naming the slot.
 */
public class Placeholder {
    public static final String LABEL = "Ad";

    public static String title(int slot) {
        return "Placeholder ad, slot " + slot;
    }

    public static String button(int slot) {
        return "Open slot " + slot;
    }

    public static Bitmap image() {
        Bitmap image = Bitmap.createBitmap(36, 19, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(0x30, 0x7F, 0xC0));
        return image;
    }
}
