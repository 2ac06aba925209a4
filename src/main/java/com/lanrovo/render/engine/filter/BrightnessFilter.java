/*
 * Applies brightness, contrast and saturation in one fragment pass. onDraw sends the three fields
 * as uniforms, and the shader applies them in that order before clamping to 0..1.
 */
package com.lanrovo.render.engine.filter;

import android.opengl.GLES20;

import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.drawer.FilterDrawer;

/**
 * Brightness, contrast and saturation. Neutral is brightness 0.5 (added as an offset from 0.5),
 * contrast 0 and saturation 0 (each scales by 1 + value).
 */
public class BrightnessFilter extends FilterDrawer {
    /**
     * For a channel of 0.4 with brightness 0.6 and contrast 0.5: 0.4 + 0.1 = 0.5, then (0.5 - 0.5)
     * * 1.5 + 0.5 = 0.5. Saturation -1 gives a mix factor of 0, which is the plain luma gray.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float brightness;\n"
            + "uniform float contrast;\n"
            + "uniform float saturation;\n"
            + "void main() {\n"
            + "  vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  vec3 rgb = c.rgb + (brightness - 0.5);\n"
            + "  rgb = (rgb - 0.5) * (1.0 + contrast) + 0.5;\n"
            + "  vec3 gray = vec3(dot(rgb, vec3(0.299, 0.587, 0.114)));\n"
            + "  gl_FragColor = vec4(clamp(mix(gray, rgb, 1.0 + saturation), 0.0, 1.0), c.a);\n"
            + "}\n";

    /**
     * Starts at 0.5, so a new filter adds an offset of 0 and leaves brightness unchanged.
     */
    float brightness = 0.5f;
    float contrast;
    float saturation;

    public BrightnessFilter() {
        super(Filter.VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    protected void onDraw() {
        GLES20.glUniform1f(uniform("brightness"), brightness);
        GLES20.glUniform1f(uniform("contrast"), contrast);
        GLES20.glUniform1f(uniform("saturation"), saturation);
    }
}
