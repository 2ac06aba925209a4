package com.cydelor.stickersdk.sticker;

import java.io.File;

/**
 * Stand-in for the native sticker and face-effect engine (libsticker, libfacewrap): it loads a
 * resource only to know whether its file is there, keeps the faces it is given and draws nothing,
 * so the pass that owns it lets its input through.
 */
public class StickerEngine {
    private String resource;
    private float[][] faces;

    /** Returns whether the resource (a file path) exists. */
    public boolean load(String resource) {
        this.resource = resource;
        return resource != null && new File(resource).exists();
    }

    public void setFaces(float[][] faces, int width, int height) {
        this.faces = faces;
    }

    /** Draws the effect over the bound framebuffer; returns whether it drew. */
    public boolean draw(int textureId, int width, int height) {
        return false;
    }

    public void release() {
        resource = null;
        faces = null;
    }
}
