package com.cydelor.bzmedia.glutils;

import com.cydelor.mediabridgelib.gles.FBO;

/** Stand-in for the media library's framebuffer helper, over the app's FBO. */
public class FrameBufferUtil {
    private final FBO fbo = new FBO();

    public FrameBufferUtil(int width, int height) {
        fbo.initFBO();
        fbo.setTexSize(width, height);
    }

    public void bindFrameBuffer() {
        fbo.bindFrameBuffer();
    }

    public void unbindFrameBuffer() {
        fbo.unbindFrameBuffer();
    }

    public int getFrameBufferTextureID() {
        return fbo.getTexture().getId();
    }

    public void release() {
        fbo.uninitFBO();
    }
}
