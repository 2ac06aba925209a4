package com.lanrovo.render.engine.drawer;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cydelor.mediabridgelib.bean.Filter;

/**
 * Draws the final texture to the screen in the current viewport. Textures hold row 0 at the
 * bottom, so the picture is turned upright by flipping it vertically.
 */
public class RenderTarget extends FilterDrawer {

    public RenderTarget() {
        super(Filter.VERTEX_SHADER, Filter.EMPTY_FRAGMENT_SHADER);
        float[] flip = new float[16];
        Matrix.setIdentityM(flip, 0);
        Matrix.translateM(flip, 0, 0, 1, 0);
        Matrix.scaleM(flip, 0, 1, -1, 1);
        setTexMatrix(flip);
    }

    @Override
    public void draw() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        super.draw();
    }
}
