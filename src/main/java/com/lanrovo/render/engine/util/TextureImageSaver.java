package com.lanrovo.render.engine.util;

import com.cydelor.mediabridgelib.gles.Texture;

/** Writes a texture to an image file. */
public abstract class TextureImageSaver {

    public abstract void bindTexture(Texture texture);

    /** Returns 1 when the file was written. */
    public abstract int readPixelsToFile(String path);

    public abstract void recycle();
}
