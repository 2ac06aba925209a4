package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A camera collage: a grid of cells, one shot each, written "COLSxROWS" or "COLSxROWS@W:H" where
 * W:H is the whole collage's aspect (3:4, the camera picture's, when left out). Cells are counted
 * row by row from the top left, e.g. "2x1" is two cells side by side.
 */
public class Collage2 {
    private static final int EMOJI_SIZE = 128;

    private int cols;
    private int rows;
    private float aspect = 3f / 4f;

    public Collage2(Context context, String collageData) {
        try {
            String[] parts = collageData.split("@");
            String[] grid = parts[0].split("x");
            cols = Integer.parseInt(grid[0].trim());
            rows = Integer.parseInt(grid[1].trim());
            if (parts.length > 1) {
                String[] ratio = parts[1].split(":");
                aspect = Float.parseFloat(ratio[0]) / Float.parseFloat(ratio[1]);
            }
        } catch (RuntimeException e) {
            cols = 0;
            rows = 0;
        }
    }

    /** False when the data names no grid. */
    public boolean isEnabled() {
        return cols > 0 && rows > 0;
    }

    public int getCellCount() {
        return cols * rows;
    }

    /** The whole collage's width / height. */
    public float getAspect() {
        return aspect;
    }

    /** The cell's width / height. */
    public float getCellAspect(int index) {
        return aspect * rows / cols;
    }

    /** The cell's place in the collage, in 0..1 coordinates. */
    public RectF getCellRect(int index) {
        int col = index % cols;
        int row = index / cols;
        return new RectF((float) col / cols, (float) row / rows, (float) (col + 1) / cols,
                (float) (row + 1) / rows);
    }

    /** The emoji (a character string) drawn in a square bitmap. */
    public Bitmap getEmojiBitmap(String emoji) {
        Bitmap bitmap = Bitmap.createBitmap(EMOJI_SIZE, EMOJI_SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(EMOJI_SIZE * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        new Canvas(bitmap).drawText(emoji, EMOJI_SIZE / 2f,
                (EMOJI_SIZE - metrics.ascent - metrics.descent) / 2f, paint);
        return bitmap;
    }
}
