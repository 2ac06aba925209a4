/*
 * Blends an overlay bitmap over the input texture in one pass. setBitmap marks a new bitmap and
 * setMatrix stores the inverse placement as a GL 3x3 matrix. onDraw then uploads the bitmap when
 * it is marked, binds it to texture unit 1 and sets the matrix uniform. recycle frees the GL
 * objects and marks the bitmap for upload again.
 */
package com.lanrovo.render.engine.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.Texture;
import com.lanrovo.render.engine.drawer.FilterDrawer;

/**
 * Draws the texture with a bitmap blended over it. The matrix places the bitmap: it maps the
 * bitmap's unit square into the picture's 0..1 coordinates (identity covers the whole picture).
 */
public class WatermarkRenderer extends FilterDrawer {
    /**
     * The inverse matrix maps each picture coordinate back into bitmap space. Points that land
     * outside 0..1 get inside = 0, so nothing is blended there. The overlay colour is added
     * unscaled, so the formula expects colour already multiplied by alpha.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D overlayTexture;\n"
            + "uniform mat3 overlayMatrix;\n"
            + "void main() {\n"
            + "  vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  vec2 p = (overlayMatrix * vec3(textureCoordinate, 1.0)).xy;\n"
            + "  float inside = step(0.0, p.x) * step(p.x, 1.0) * step(0.0, p.y) * step(p.y, 1.0);\n"
            + "  vec4 o = texture2D(overlayTexture, p) * inside;\n"
            + "  gl_FragColor = vec4(base.rgb * (1.0 - o.a) + o.rgb, base.a);\n"
            + "}\n";

    private Bitmap bitmap;
    private boolean bitmapChanged;
    private final Texture overlay = new Texture();
    private final float[] overlayMatrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    public WatermarkRenderer() {
        super(Filter.VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /** The bitmap is uploaded at the next draw, and only when it is another bitmap. */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != this.bitmap) {
            this.bitmap = bitmap;
            bitmapChanged = true;
        }
    }

    public void setMatrix(Matrix matrix) {
        Matrix inverse = new Matrix();
        // The placement maps bitmap to picture, while the shader needs picture to bitmap, so the
        // matrix is inverted. When the matrix cannot be inverted, invert leaves the new inverse as
        // identity.
        matrix.invert(inverse);
        float[] values = new float[9];
        inverse.getValues(values);
        // android.graphics.Matrix is row-major, GL takes columns
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                overlayMatrix[column * 3 + row] = values[row * 3 + column];
            }
        }
    }

    @Override
    protected void onDraw() {
        if (bitmapChanged && bitmap != null && !bitmap.isRecycled()) {
            overlay.load(bitmap);
            bitmapChanged = false;
        }
        bindTexture(1, overlay.getId(), "overlayTexture");
        GLES20.glUniformMatrix3fv(uniform("overlayMatrix"), 1, false, overlayMatrix, 0);
    }

    @Override
    public void recycle() {
        super.recycle();
        overlay.recycle();
        // The texture deleted above must be uploaded again after recycle, so a kept bitmap is
        // marked as changed.
        bitmapChanged = bitmap != null;
    }
}
