package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.filter.BeautyProcessor;

/** GPU skin smoothing of the camera frame, at the beauty level while enabled. */
public class GLBeautyComponent extends RenderComponent {
    private BeautyProcessor processor;
    private float level;

    public GLBeautyComponent(Context context) {
        super(context, ComponentType.GLBeauty);
        initialize(context, false);
        processor = new BeautyProcessor(context);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A null frame keeps the last one. */
    public void processFrame(byte[] nv21, int width, int height, float[][] landmarks) {
        if (nv21 != null) {
            setSize(width, height);
        }
        processor.setFrameData(nv21, width, height, mirror, landmarks);
    }

    public void setBeautyLevel(float level) {
        this.level = level;
    }

    /** Drops the frame, which no longer fits a new size. */
    public void reset() {
        processor.reset();
    }

    @Override
    public boolean isCpuBased() {
        return false;
    }

    @Override
    public boolean render() {
        if (fbo == null || !processor.hasFrame()) {
            return false;
        }
        processor.setLevel(enabled ? (int) (level * 100) : 0);
        processor.drawInto(fbo, width, height);
        return true;
    }

    @Override
    public void release() {
        processor.recycle();
    }
}
