/*
 * Wraps a native sticker engine as a render pass. setListener loads a named resource,
 * updateStickerPoints and reset feed or clear face landmarks, and render lets the engine draw onto
 * the input texture inside the component's framebuffer. A render happens only when the component
 * is enabled, has an FBO and a texture, and has a resource name set. release frees the engine and
 * forgets the name, so the next setListener loads again.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.stickersdk.sticker.StickerEngine;
import com.lanrovo.render.engine.callback.RenderCallback;

/**
 * A face-tracked effect drawn by the native sticker engine: the sticker resource, the face points,
 * the parts shown (indices) and the placement. Without a resource or a drawing, the input passes.
 */
public abstract class StickerComponent extends EffectComponent {
    private final StickerEngine engine = new StickerEngine();
    private String stickerRes;
    private int[][] indices;
    private float x;
    private float y;
    private float scale;
    private boolean flip;

    public StickerComponent(Context context, ComponentType type) {
        super(context, type);
        initialize(context, false);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void updateStickerPoints(float[][] landmarks, float[][] faceP2D, float[][] faceP3D,
            float[][] faceEuler, float[][] fp, float[] eyeDistance, int type, int width, int height) {
        // Only the landmarks and the passed frame size reach the engine; the other face arrays and
        // the type are ignored. The size arguments are not stored in width and height.
        engine.setFaces(landmarks, width, height);
    }

    /** Clears the face points. */
    public void reset() {
        engine.setFaces(null, width, height);
    }

    /** Loads the resource when it changes and tells the callback whether it loaded. */
    public void setListener(String stickerRes, RenderCallback callback) {
        // TextUtils.equals treats two nulls as equal. Repeating the same name, even after a failed
        // load, neither reloads nor calls back.
        if (TextUtils.equals(stickerRes, this.stickerRes)) {
            return;
        }
        this.stickerRes = stickerRes;
        boolean loaded = engine.load(stickerRes);
        if (callback != null) {
            callback.onStickerLoaded(stickerRes, loaded);
        }
    }

    public int[][] getIndices() {
        return indices;
    }

    public void setIndices(int[][] indices) {
        this.indices = indices;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    @Override
    public boolean render() {
        if (!enabled || fbo == null || texture == null || TextUtils.isEmpty(stickerRes)) {
            return false;
        }
        // The FBO is sized to the input texture, so the engine draws at the texture's own
        // resolution.
        fbo.setTexSize(texture.getWidth(), texture.getHeight());
        fbo.bindFrameBuffer();
        boolean drawn = engine.draw(texture.getId(), texture.getWidth(), texture.getHeight());
        fbo.unbindFrameBuffer();
        return drawn;
    }

    @Override
    public void release() {
        engine.release();
        stickerRes = null;
    }
}
