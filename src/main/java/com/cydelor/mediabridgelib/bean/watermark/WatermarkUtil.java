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
        Bitmap image = watermark.getImage(resources);
        float width = bounds.width() * watermark.getWidthRatio();
        float height = width * image.getHeight() / image.getWidth();
        float margin = bounds.width() * 0.03f;
        RectF place = new RectF(bounds.right - margin - width, bounds.bottom - margin - height,
                bounds.right - margin, bounds.bottom - margin);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, 1, 1), new RectF(
                (place.left - bounds.left) / bounds.width(), (place.top - bounds.top) / bounds.height(),
                (place.right - bounds.left) / bounds.width(), (place.bottom - bounds.top) / bounds.height()),
                Matrix.ScaleToFit.FILL);
        return matrix;
    }
}
