package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.drawer.FilterDrawer;
import com.lanrovo.render.engine.util.FilterUtil;

/** A GPU pass that draws its input texture through one drawer into its FBO. */
abstract class DrawComponent extends RenderComponent {
    protected FilterDrawer drawer;

    DrawComponent(Context context, ComponentType type) {
        super(context, type);
    }

    /** The drawer, made on first draw; by default it copies the input. */
    protected FilterDrawer createDrawer() {
        return new FilterDrawer(FilterUtil.getEmptyFilter());
    }

    protected FilterDrawer drawer() {
        if (drawer == null) {
            drawer = createDrawer();
        }
        return drawer;
    }

    /** Draws the input into the FBO at the given size, sampling it through the texture matrix. */
    protected boolean draw(int width, int height, float[] texMatrix) {
        if (fbo == null || texture == null) {
            return false;
        }
        drawer().setTexMatrix(texMatrix);
        drawer.setInputTexture(texture);
        drawer.drawInto(fbo, width, height);
        return true;
    }

    protected static float[] identity() {
        float[] matrix = new float[16];
        android.opengl.Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    @Override
    public boolean isCpuBased() {
        return false;
    }

    @Override
    public void release() {
        if (drawer != null) {
            drawer.recycle();
            drawer = null;
        }
    }
}
