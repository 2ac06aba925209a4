/*
 * Mirrors by sampling through a texture matrix, at the input's size.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.Matrix;

/** Flips the picture left to right when its flip is set. */
public class MirrorComponent extends DrawComponent {
    private boolean flip;

    public MirrorComponent(Context context) {
        super(context, ComponentType.Mirror);
        initialize(context, false);
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    @Override
    public boolean render() {
        // Unflipped, the pass draws nothing and returns false.
        if (!flip || texture == null) {
            return false;
        }
        float[] matrix = identity();
        // Translate then scale gives s' = 1 - s, so s = 0.25 samples 0.75.
        Matrix.translateM(matrix, 0, 1, 0, 0);
        Matrix.scaleM(matrix, 0, -1, 1, 1);
        return draw(texture.getWidth(), texture.getHeight(), matrix);
    }
}
