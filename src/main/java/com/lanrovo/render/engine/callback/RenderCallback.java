package com.lanrovo.render.engine.callback;

/** Told, on the GL thread, whether a sticker resource could be loaded. */
public interface RenderCallback {
    void onStickerLoaded(String stickerRes, boolean success);
}
