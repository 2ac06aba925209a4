package com.cydelor.mediabridgelib.bean.watermark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A watermark: a drawable, drawn at the bottom right at a share of the picture's width. */
public class Watermark {
    private final int imageRes;
    private final float widthRatio;
    private Bitmap image;

    public Watermark(int imageRes, float widthRatio) {
        this.imageRes = imageRes;
        this.widthRatio = widthRatio;
    }

    /** Decoded once and kept. */
    public Bitmap getImage(Resources resources) {
        if (image == null || image.isRecycled()) {
            image = BitmapFactory.decodeResource(resources, imageRes);
        }
        return image;
    }

    public float getWidthRatio() {
        return widthRatio;
    }
}
