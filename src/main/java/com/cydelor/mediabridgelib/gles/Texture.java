package com.cydelor.mediabridgelib.gles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.cydelor.common.utils.bitmap.BitmapRotator;
import com.cydelor.mediabridgelib.util.ExifUtil;

/** A 2D GL texture and its size. Row 0 of a loaded bitmap is at texture coordinate t = 0. */
public class Texture {
    private int id;
    private int width;
    private int height;

    public Texture() {
    }

    private void bind() {
        if (id == 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            id = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        }
    }

    public void load(Bitmap bitmap) {
        bind();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    /** Decodes an encoded image (JPEG, PNG), turned upright by its EXIF rotation. */
    public void load(byte[] data) {
        load(data, 0f);
    }

    /**
     * Decodes and, for a radius above 0, blurs by scaling down and back up: radius 1 samples the
     * picture at a ninth of its size.
     */
    public void load(byte[] data, float blurRadius) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return;
        }
        bitmap = BitmapRotator.rotate(bitmap, ExifUtil.getOrientation(data));
        if (blurRadius > 0) {
            float factor = 1 + blurRadius * 8;
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() / factor)),
                    Math.max(1, (int) (bitmap.getHeight() / factor)), true);
            Bitmap blurred = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
            small.recycle();
            bitmap.recycle();
            bitmap = blurred;
        }
        load(bitmap);
        bitmap.recycle();
    }

    /** Allocates an empty RGBA texture, as the colour target of an FBO. */
    void allocate(int width, int height) {
        bind();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        this.width = width;
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void recycle() {
        if (id != 0) {
            GLES20.glDeleteTextures(1, new int[] {id}, 0);
            id = 0;
        }
    }
}
