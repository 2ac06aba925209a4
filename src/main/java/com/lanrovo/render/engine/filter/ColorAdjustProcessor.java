/*
 * Runs eight colour adjustments in one fragment pass, with onDraw sending the fields as uniforms.
 * The shader converts to YIQ, turns and scales the chroma for hue and saturation, and shifts luma
 * for lightness, shadow and highlight. It then converts back, adds the temperature and tint
 * offsets, and darkens towards the edges for the vignette. setSize supplies the aspect ratio that
 * the vignette uses.
 */
package com.lanrovo.render.engine.filter;

import android.opengl.GLES20;

import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.drawer.FilterDrawer;

/**
 * Hue, saturation, lightness, temperature, tint, shadow, highlight and vignette, each from -1 to
 * 1 (vignette 0 to 1) with 0 as neutral. The other defaults name the same neutral 0 for the
 * settings that callers keep under other names.
 */
public class ColorAdjustProcessor extends FilterDrawer {
    public static final float DEFAULT_HUE = 0f;
    public static final float DEFAULT_SATURATION = 0f;
    public static final float DEFAULT_LIGHTNESS = 0f;
    public static final float DEFAULT_TEMPERATURE = 0f;
    public static final float DEFAULT_TINT = 0f;
    public static final float DEFAULT_SHADOW = 0f;
    public static final float DEFAULT_HIGHLIGHT = 0f;
    public static final float DEFAULT_VIGNETTE = 0f;
    public static final float DEFAULT_GAMMA = 0f;
    public static final float DEFAULT_SHARPNESS = 0f;
    public static final float DEFAULT_CONTRAST = 0f;
    public static final float DEFAULT_WHITE_BALANCE = 0f;
    public static final float DEFAULT_COLOR_TEMPERATURE = 0f;
    public static final float THRESHOLD = 0.01f;

    /**
     * Hue 1 rotates the I/Q chroma by pi, which is 180 degrees, and saturation -1 scales the
     * chroma to 0, giving gray. Shadow 1 at luma 0.2 adds 0.5 * 0.8 * 0.8 = 0.32, and highlight 1
     * at luma 0.8 adds 0.5 * 0.64 = 0.32. Temperature 1 adds 0.1 to red and takes 0.1 from blue.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float hue, saturation, lightness, temperature, tint, shadow, highlight, vignette;\n"
            + "uniform vec2 size;\n"
            + "const mat3 toYiq = mat3(0.299, 0.596, 0.211, 0.587, -0.274, -0.523, 0.114, -0.322, 0.312);\n"
            + "const mat3 toRgb = mat3(1.0, 1.0, 1.0, 0.956, -0.272, -1.106, 0.621, -0.647, 1.703);\n"
            + "void main() {\n"
            + "  vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  vec3 yiq = toYiq * c.rgb;\n"
            + "  float a = hue * 3.14159265;\n"
            + "  yiq.yz = mat2(cos(a), sin(a), -sin(a), cos(a)) * yiq.yz * (1.0 + saturation);\n"
            + "  yiq.x = yiq.x + lightness * 0.5 + shadow * 0.5 * (1.0 - yiq.x) * (1.0 - yiq.x)"
            + " + highlight * 0.5 * yiq.x * yiq.x;\n"
            + "  vec3 rgb = toRgb * yiq + vec3(temperature, tint, -temperature) * 0.1;\n"
            + "  vec2 d = (textureCoordinate - 0.5) * size / max(size.x, size.y);\n"
            + "  rgb *= 1.0 - vignette * smoothstep(0.2, 0.75, length(d) * 1.414);\n"
            + "  gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);\n"
            + "}\n";

    float hue, saturation, lightness, temperature, tint, shadow, highlight, vignette;
    /**
     * With the default 1 by 1, max(size) in the shader is 1 rather than 0. For 200 by 100, d is
     * scaled by (1, 0.5), so d.y spans only -0.25..0.25 and the vignette stays round in pixels.
     */
    private int width = 1;
    private int height = 1;

    public ColorAdjustProcessor() {
        super(Filter.VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /** The picture size, which keeps the vignette round. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setHue(float value) {
        hue = value;
    }

    public void setSaturation(float value) {
        saturation = value;
    }

    public void setLightness(float value) {
        lightness = value;
    }

    public void setTemperature(float value) {
        temperature = value;
    }

    public void setTint(float value) {
        tint = value;
    }

    public void setShadow(float value) {
        shadow = value;
    }

    public void setHighlight(float value) {
        highlight = value;
    }

    public void setVignette(float value) {
        vignette = value;
    }

    @Override
    protected void onDraw() {
        // Each uniform location is looked up by name on every draw; a name missing from the
        // program gives -1, and GL ignores that location.
        GLES20.glUniform1f(uniform("hue"), hue);
        GLES20.glUniform1f(uniform("saturation"), saturation);
        GLES20.glUniform1f(uniform("lightness"), lightness);
        GLES20.glUniform1f(uniform("temperature"), temperature);
        GLES20.glUniform1f(uniform("tint"), tint);
        GLES20.glUniform1f(uniform("shadow"), shadow);
        GLES20.glUniform1f(uniform("highlight"), highlight);
        GLES20.glUniform1f(uniform("vignette"), vignette);
        GLES20.glUniform2f(uniform("size"), width, height);
    }
}
