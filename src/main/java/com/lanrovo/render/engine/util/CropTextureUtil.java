/*
 * Copies the part of a texture covered by a collage cell into an FBO sized to that part. A
 * pass-through drawer's texture matrix scales and shifts the coordinates into the cell. The drawer
 * and FBO are made on the first crop and then reused, so the returned texture comes from the
 * shared FBO, which the next crop draws into again.
 */
package com.lanrovo.render.engine.util;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.Matrix;

import com.cydelor.mediabridgelib.bean.Collage;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.lanrovo.render.engine.drawer.FilterDrawer;

/** Crops a texture to a collage cell, into a texture of the cell's size. */
public class CropTextureUtil {
    private FilterDrawer drawer;
    private FBO fbo;

    public CropTextureUtil(Context context) {
    }

    public Texture cropByCollage(Texture texture, Collage collage) {
        RectF cell = collage.getCell();
        // A cell 0.5 wide of a 1080-pixel-wide texture gives 540 pixels; max(1, ...) keeps tiny
        // cells at least one pixel.
        int width = Math.max(1, Math.round(texture.getWidth() * cell.width()));
        int height = Math.max(1, Math.round(texture.getHeight() * cell.height()));
        if (drawer == null) {
            drawer = new FilterDrawer(FilterUtil.getEmptyFilter());
            fbo = new FBO();
            fbo.initFBO();
        }
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, cell.left, cell.top, 0);
        Matrix.scaleM(matrix, 0, cell.width(), cell.height(), 1);
        drawer.setTexMatrix(matrix);
        drawer.setInputTexture(texture);
        drawer.drawInto(fbo, width, height);
        return fbo.getTexture();
    }

    /** The GL context goes with the pause; its objects are made again on the next crop. */
    public void onPause() {
        drawer = null;
        fbo = null;
    }

    public void onDestroy() {
        if (drawer != null) {
            drawer.recycle();
            fbo.uninitFBO();
        }
        onPause();
    }
}
