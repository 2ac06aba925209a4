package com.cydelor.mediabridgelib.bean.watermark;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class WatermarkUtil {

    /**
     * Where the watermark goes in a picture of the given bounds, as a matrix from the watermark's
     * unit square to the picture's 0..1 coordinates: bottom right, the watermark's share of the
     * width, its own aspect, a margin of 3% of the width.
     */
    public static Matrix getFilterWatermarkMatrix(Resources resources, Watermark watermark, Rect bounds) {
        RectF place = getWatermarkRect(resources, watermark, new RectF(bounds));
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, 1, 1), new RectF(
                (place.left - bounds.left) / bounds.width(), (place.top - bounds.top) / bounds.height(),
                (place.right - bounds.left) / bounds.width(), (place.bottom - bounds.top) / bounds.height()),
                Matrix.ScaleToFit.FILL);
        return matrix;
    }

    /**
     * The watermark's place in a picture of the given bounds: bottom right, the watermark's share
     * of the width, its own aspect, a margin of 3% of the width.
     */
    public static RectF getWatermarkRect(Resources resources, Watermark watermark, RectF bounds) {
        Bitmap image = watermark.getImage(resources);
        float width = bounds.width() * watermark.getWidthRatio();
        float height = width * image.getHeight() / image.getWidth();
        float margin = bounds.width() * 0.03f;
        return new RectF(bounds.right - margin - width, bounds.bottom - margin - height,
                bounds.right - margin, bounds.bottom - margin);
    }

    /**
     * The watermark's place on the screen over a collage that spans the screen's width, with its
     * top at layoutIndex pixels and the aspect (width / height) layoutRatio.
     */
    public static RectF getCollageWatermarkPosition(int layoutIndex, float layoutRatio, Watermark watermark,
            Resources resources) {
        float width = resources.getDisplayMetrics().widthPixels;
        return getWatermarkRect(resources, watermark,
                new RectF(0, layoutIndex, width, layoutIndex + width / layoutRatio));
    }
}
