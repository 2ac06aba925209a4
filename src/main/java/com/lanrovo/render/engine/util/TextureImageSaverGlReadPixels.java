/*
 * Saves a texture by redrawing it through a pass-through drawer into a lazily made FBO, at the
 * fixed size given to the constructor. It then reads that framebuffer to the file while it is
 * bound. bindTexture must come before readPixelsToFile. recycle frees the program and FBO, and a
 * later save makes them again.
 */
package com.lanrovo.render.engine.util;

import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.lanrovo.render.engine.drawer.FilterDrawer;
import com.melnetor.gles.ShaderUtil;

/** Draws the texture into an FBO of the given size and reads it back with glReadPixels. */
public class TextureImageSaverGlReadPixels extends TextureImageSaver {
    private final int width;
    private final int height;
    private final FilterDrawer drawer = new FilterDrawer(FilterUtil.getEmptyFilter());
    private FBO fbo;

    public TextureImageSaverGlReadPixels(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void bindTexture(Texture texture) {
        drawer.setInputTexture(texture);
    }

    @Override
    public int readPixelsToFile(String path) {
        if (fbo == null) {
            fbo = new FBO();
            fbo.initFBO();
        }
        drawer.drawInto(fbo, width, height);
        fbo.bindFrameBuffer();
        int ret = ShaderUtil.glReadPixelsToFile(null, width, height, path);
        fbo.unbindFrameBuffer();
        // Any negative result from the reader counts as failure (0); zero or more counts as
        // written (1).
        return ret < 0 ? 0 : 1;
    }

    @Override
    public void recycle() {
        drawer.recycle();
        if (fbo != null) {
            fbo.uninitFBO();
            fbo = null;
        }
    }
}
