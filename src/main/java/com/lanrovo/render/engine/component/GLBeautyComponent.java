package com.lanrovo.render.engine.component;

import android.content.Context;

/** GPU skin smoothing of the camera frame, at the beauty level while enabled. */
public class GLBeautyComponent extends NV21Component {
    private float level;

    public GLBeautyComponent(Context context) {
        super(context, ComponentType.GLBeauty);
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
    public boolean render() {
        processor.setLevel(enabled ? (int) (level * 100) : 0);
        return super.render();
    }
}
