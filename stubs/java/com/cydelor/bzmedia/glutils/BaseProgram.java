package com.cydelor.bzmedia.glutils;

import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.drawer.FilterDrawer;

/**
 * Stand-in for the media library's texture program: draws a texture unchanged over the current
 * viewport, through the app's FilterDrawer. The library's flag (always true here) changes nothing.
 */
public class BaseProgram extends FilterDrawer {
    private int textureId;

    public BaseProgram(boolean flag) {
        super(Filter.VERTEX_SHADER, Filter.EMPTY_FRAGMENT_SHADER);
    }

    public void draw(int textureId) {
        this.textureId = textureId;
        draw();
    }

    @Override
    protected void onDraw() {
        bindTexture(0, textureId, "inputImageTexture");
    }

    public void release() {
        recycle();
    }
}
