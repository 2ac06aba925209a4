/*
 * Rotates the frame by moving the texture coordinates about their centre (0.5, 0.5) and drawing
 * into an output sized to the turned picture. A rotation of 0 or no texture returns false, so the
 * input passes.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;
import android.opengl.Matrix;

/** Turns the picture clockwise by 90, 180 or 270 degrees; at 90 and 270 width and height swap. */
public class RotateComponent extends DrawComponent {
    private int rotation;

    public RotateComponent(Context context) {
        super(context, ComponentType.Rotate);
        initialize(context, false);
    }

    public void setRotation(int rotation) {
        // Keeps the rotation in 0..359 even for negative input: -90 gives (-90 % 360 + 360) % 360
        // = 270.
        this.rotation = ((rotation % 360) + 360) % 360;
    }

    @Override
    public boolean render() {
        if (rotation == 0 || texture == null) {
            return false;
        }
        float[] matrix = identity();
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(matrix, 0, -rotation, 0, 0, 1);
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0);
        boolean sideways = rotation % 180 != 0;
        return draw(sideways ? texture.getHeight() : texture.getWidth(),
                sideways ? texture.getWidth() : texture.getHeight(), matrix);
    }
}
