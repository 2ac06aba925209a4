package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the camera's collage: the shots in the cells of a Collage2, across the view's width from
 * its top, with a white border of level 0 to 3 and the watermark. A tap on a cell reports the
 * cell; a tap elsewhere resets. Images may be handed in from any thread.
 */
public class CollageView extends View {

    public interface OnCollageClickListener {
        void onCollageClick(CollageView view, int which);

        void onCollageReset();
    }

    public interface OnLayoutParamsDoneListener {
        /** The collage's top in the parent (pixels) and its width / height. */
        void onLayoutParamsDone(int collageTop, float collageAspect);
    }

    /** Border width at each level, as a share of the collage's width. */
    private static final float[] BORDERS = {0f, 0.01f, 0.02f, 0.03f};

    private volatile Collage2 collage;
    private volatile Bitmap[] images;
    private volatile Watermark watermark;
    private int borderLevel = 1;
    private OnCollageClickListener clickListener;
    private OnLayoutParamsDoneListener layoutListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCollageClickListener(OnCollageClickListener listener) {
        clickListener = listener;
    }

    public void setOnLayoutParamsDoneListener(OnLayoutParamsDoneListener listener) {
        layoutListener = listener;
    }

    public void setCollage(Collage2 collage) {
        this.collage = collage;
        post(new Runnable() {
            @Override
            public void run() {
                reportLayout();
            }
        });
    }

    public void setImages(Bitmap[] images) {
        this.images = images;
        postInvalidate();
    }

    /** Draws again after delay milliseconds. */
    public void refresh(int delay) {
        postInvalidateDelayed(delay);
    }

    public void setBorderLevel(int level) {
        borderLevel = level;
        invalidate();
    }

    public void setWaterMark(Watermark watermark) {
        this.watermark = watermark;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            reportLayout();
        }
    }

    private void reportLayout() {
        if (layoutListener != null && collage != null && collage.isEnabled() && getWidth() > 0) {
            layoutListener.onLayoutParamsDone(getTop(), collage.getAspect());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCollage(canvas, getWidth());
    }

    /** Draws the collage at the given width from (0, 0); false when there is nothing to draw. */
    private boolean drawCollage(Canvas canvas, int width) {
        Collage2 collage = this.collage;
        Bitmap[] images = this.images;
        if (collage == null || !collage.isEnabled() || images == null) {
            return false;
        }
        RectF whole = new RectF(0, 0, width, width / collage.getAspect());
        paint.setColor(Color.WHITE);
        canvas.drawRect(whole, paint);
        float border = BORDERS[borderLevel] * width;
        RectF inner = new RectF(whole);
        inner.inset(border / 2, border / 2);
        for (int i = 0; i < Math.min(images.length, collage.getCellCount()); i++) {
            Bitmap image = images[i];
            if (image == null || image.isRecycled()) {
                continue;
            }
            RectF cell = collage.getCellRect(i);
            RectF dst = new RectF(inner.left + cell.left * inner.width(), inner.top + cell.top * inner.height(),
                    inner.left + cell.right * inner.width(), inner.top + cell.bottom * inner.height());
            dst.inset(border / 2, border / 2);
            canvas.drawBitmap(image, centreCrop(image, dst.width() / dst.height()), dst, paint);
        }
        Watermark mark = watermark;
        if (mark != null) {
            canvas.drawBitmap(mark.getImage(getResources()), null,
                    WatermarkUtil.getWatermarkRect(getResources(), mark, whole), paint);
        }
        return true;
    }

    /** The largest centred part of the image with the aspect (width / height). */
    private static Rect centreCrop(Bitmap image, float aspect) {
        int w = image.getWidth();
        int h = image.getHeight();
        if ((float) w / h > aspect) {
            int cw = Math.round(h * aspect);
            return new Rect((w - cw) / 2, 0, (w + cw) / 2, h);
        }
        int ch = Math.round(w / aspect);
        return new Rect(0, (h - ch) / 2, w, (h + ch) / 2);
    }

    /**
     * Writes the collage as a JPEG at the shots' own resolution (the first cell keeps its
     * pixels); false when there is nothing to write or the file cannot be written.
     */
    public boolean save(String path) {
        Collage2 collage = this.collage;
        Bitmap[] images = this.images;
        if (collage == null || !collage.isEnabled() || images == null || images[0] == null) {
            return false;
        }
        int width = Math.round(images[0].getWidth() / collage.getCellRect(0).width());
        Bitmap result = Bitmap.createBitmap(width, Math.round(width / collage.getAspect()),
                Bitmap.Config.ARGB_8888);
        drawCollage(new Canvas(result), width);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            result.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            int cell = cellAt(event.getX(), event.getY());
            if (clickListener != null) {
                if (cell >= 0) {
                    clickListener.onCollageClick(this, cell);
                } else {
                    clickListener.onCollageReset();
                }
            }
        }
        return true;
    }

    private int cellAt(float x, float y) {
        Collage2 collage = this.collage;
        if (collage == null || !collage.isEnabled()) {
            return -1;
        }
        float u = x / getWidth();
        float v = y / (getWidth() / collage.getAspect());
        for (int i = 0; i < collage.getCellCount(); i++) {
            if (collage.getCellRect(i).contains(u, v)) {
                return i;
            }
        }
        return -1;
    }
}
