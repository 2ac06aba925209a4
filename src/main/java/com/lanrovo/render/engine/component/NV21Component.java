/*
 * The processor holds the latest frame. processFrame records its size, render draws it into the
 * FBO at that size, and release recycles the processor.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.filter.BeautyProcessor;

/** Converts the camera's NV21 frame into the first RGB texture of the chain. */
public class NV21Component extends RenderComponent {
    protected final BeautyProcessor processor;

    public NV21Component(Context context) {
        this(context, ComponentType.NV21Convertor);
    }

    /**
     * Lets a subclass use its own component type while sharing the processor and render path.
     */
    protected NV21Component(Context context, ComponentType type) {
        super(context, type);
        initialize(context, false);
        processor = new BeautyProcessor(context);
    }

    /** A null frame keeps the last one. */
    public void processFrame(byte[] nv21, int width, int height) {
        // A null frame leaves the recorded size unchanged, matching the last frame the processor
        // keeps.
        if (nv21 != null) {
            this.width = width;
            this.height = height;
        }
        // This path passes no mirroring and no landmarks.
        processor.setFrameData(nv21, width, height, false, null);
    }

    @Override
    public boolean isCpuBased() {
        return false;
    }

    @Override
    public boolean render() {
        // Draws nothing and returns false until the processor has received a frame.
        if (fbo == null || !processor.hasFrame()) {
            return false;
        }
        processor.drawInto(fbo, width, height);
        return true;
    }

    @Override
    public void release() {
        processor.recycle();
    }
}
