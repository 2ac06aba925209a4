/*
 * Holds the state all render components share: the input texture, an optional output FBO, the
 * enabled flag, camera and orientation flags and an optional callback. Subclasses implement render
 * and isCpuBased and read these protected fields directly. getTexture lets a component with an FBO
 * expose its output, so the next stage can read it as input.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;

/**
 * This is the base class of all specific components and providing some common interface functions
 * like {@link #initialize(Context, boolean)}.
 */
public abstract class RenderComponent {

    public interface Callback {
        void onStateChanged(boolean enabled);

        void onFilterChanged(Filter filter, int index);
    }

    protected int componentId;
    protected int order;
    protected Context context;

    protected ComponentType type;
    protected boolean enabled = true;
    protected Texture texture;
    protected FBO fbo;
    protected Callback callback;

    protected boolean frontCamera;
    protected boolean mirror;
    protected boolean previewMode;
    /** True when the rotation is 0 or 180. */
    protected boolean upright = true;

    protected int width;
    protected int height;
    protected boolean reserved;

    public RenderComponent(Context context, ComponentType type) {
        this.context = context;
        this.type = type;
    }

    public void initialize(Context context, boolean shareEgl) {
        this.context = context;
        // componentId comes from hashCode, and order is reset to the type's value on every
        // initialize, so a setOrder call made before initialize is overwritten.
        this.componentId = hashCode();
        this.order = type.order();
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public Texture getTexture() {
        // With an FBO set, the FBO's texture is returned and the input texture is hidden; without
        // one, the input texture passes straight through.
        if (null != fbo) {
            return fbo.getTexture();
        }
        return texture;
    }

    public void setFbo(FBO fbo) {
        this.fbo = fbo;
    }

    public ComponentType getType() {
        return type;
    }

    public void setOrder(int value) {
        order = value;
    }

    public int getOrder() {
        return order;
    }

    public void setFrontCamera(boolean value) {
        frontCamera = value;
    }

    public void setMirror(boolean value) {
        mirror = value;
    }

    public void setPreviewMode(boolean value) {
        previewMode = value;
    }

    public void setUpright(boolean value) {
        upright = value;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public abstract boolean isCpuBased();

    /**
     * BeautyComponent, BrightnessComponent and ColorAdjustComponent return true only after drawing
     * into their FBO.
     */
    public abstract boolean render();

    public void release() {
        // NOOP
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
