/*
 * Wraps a GL framebuffer whose colour target is a Texture this object creates and owns. Call
 * initFBO, then setTexSize, with a current GL context. After that, bindFrameBuffer sends drawing
 * into the texture at its full size, unbindFrameBuffer returns to the default framebuffer, and
 * uninitFBO deletes both.
 */
package com.cydelor.mediabridgelib.gles;

import android.opengl.GLES20;

/** A framebuffer drawing into its own texture; binding it also sets the viewport to its size. */
public class FBO {
    private int frameBuffer;
    private Texture texture;

    public void initFBO() {
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer = ids[0];
    }

    /** (Re)allocates the texture only when the size changes. */
    public void setTexSize(int width, int height) {
        // At the same size the texture keeps its contents and attachment, so calling this every
        // frame does no GL work.
        if (texture != null && texture.getWidth() == width && texture.getHeight() == height) {
            return;
        }
        if (texture == null) {
            texture = new Texture();
        }
        texture.allocate(width, height);
        // Attaches the texture to the framebuffer, then binds 0, which leaves the default
        // framebuffer bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture.getId(), 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void bindFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        // Before setTexSize the size reads 0, which gives a 0×0 viewport.
        GLES20.glViewport(0, 0, getWidth(), getHeight());
    }

    public void unbindFrameBuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void uninitFBO() {
        if (frameBuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[] {frameBuffer}, 0);
            frameBuffer = 0;
        }
        if (texture != null) {
            texture.recycle();
            texture = null;
        }
    }

    public Texture getTexture() {
        return texture;
    }

    public int getWidth() {
        return texture == null ? 0 : texture.getWidth();
    }

    public int getHeight() {
        return texture == null ? 0 : texture.getHeight();
    }
}
