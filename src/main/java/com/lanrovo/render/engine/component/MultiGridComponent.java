/*
 * The shader does the tiling: fract(coordinate * 2) wraps each half back to 0..1, so coordinate
 * 0.75 samples 0.5 and each quadrant shows the whole picture.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.drawer.FilterDrawer;

/** Repeats the picture in a 2 x 2 grid. */
public class MultiGridComponent extends DrawComponent {
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(inputImageTexture, fract(textureCoordinate * 2.0));\n"
            + "}\n";

    public MultiGridComponent(Context context) {
        super(context, ComponentType.MultiGrid);
        initialize(context, false);
    }

    @Override
    protected FilterDrawer createDrawer() {
        // Built once, on first draw, with the fixed grid shader.
        return new FilterDrawer(new Filter("grid", 0, FRAGMENT_SHADER));
    }

    @Override
    public boolean render() {
        if (texture == null) {
            return false;
        }
        float[] matrix = identity();
        // Identity matrix, since the tiling happens in the shader.
        return draw(texture.getWidth(), texture.getHeight(), matrix);
    }
}
