package com.melnetor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes pictures no larger than the screen needs. */
public class BitmapDecoder {

    /** The picture at path, halved until it fits in maxWidth x maxHeight; null when unreadable. */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
