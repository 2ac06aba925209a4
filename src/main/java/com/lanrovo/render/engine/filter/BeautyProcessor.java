package com.lanrovo.render.engine.filter;

import android.content.Context;
import android.opengl.GLES20;

import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.drawer.FilterDrawer;

import java.nio.ByteBuffer;

/**
 * Draws an NV21 camera frame as RGB, smoothed by the level: at 100 each pixel is the mean of its
 * four neighbours, at 0 the frame is only converted. The Y plane and the interleaved VU plane
 * are uploaded as two textures.
 */
public class BeautyProcessor extends FilterDrawer {
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D yTexture;\n"
            + "uniform sampler2D vuTexture;\n"
            + "uniform vec2 texel;\n"
            + "uniform float level;\n"
            + "vec3 rgbAt(vec2 p) {\n"
            + "  float y = texture2D(yTexture, p).r;\n"
            + "  vec4 vu = texture2D(vuTexture, p);\n"
            + "  float v = vu.r - 0.5;\n"
            + "  float u = vu.a - 0.5;\n"
            + "  return vec3(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u);\n"
            + "}\n"
            + "void main() {\n"
            + "  vec2 p = textureCoordinate;\n"
            + "  vec3 c = rgbAt(p);\n"
            + "  vec3 mean = (rgbAt(p + vec2(texel.x, 0.0)) + rgbAt(p - vec2(texel.x, 0.0))\n"
            + "      + rgbAt(p + vec2(0.0, texel.y)) + rgbAt(p - vec2(0.0, texel.y))) * 0.25;\n"
            + "  gl_FragColor = vec4(clamp(mix(c, mean, level), 0.0, 1.0), 1.0);\n"
            + "}\n";

    private final int[] textures = new int[2];
    private byte[] frame;
    private int frameWidth;
    private int frameHeight;
    int level;

    public BeautyProcessor(Context context) {
        super(Filter.VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /** 0 to 100. */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * A null frame keeps the last one. The mirror flag tells the frame's state; the Mirror pass
     * flips the picture. The face points are not used by this smoothing.
     */
    public void setFrameData(byte[] nv21, int width, int height, boolean mirrored, float[][] faceInfo) {
        if (nv21 != null) {
            frame = nv21;
            frameWidth = width;
            frameHeight = height;
        }
    }

    public boolean hasFrame() {
        return frame != null;
    }

    /** Drops the last frame. */
    public void reset() {
        frame = null;
    }

    @Override
    protected void onDraw() {
        if (frame == null) {
            return;
        }
        if (textures[0] == 0) {
            GLES20.glGenTextures(2, textures, 0);
        }
        upload(0, GLES20.GL_LUMINANCE, frameWidth, frameHeight, 0);
        upload(1, GLES20.GL_LUMINANCE_ALPHA, frameWidth / 2, frameHeight / 2, frameWidth * frameHeight);
        GLES20.glUniform2f(uniform("texel"), 1f / frameWidth, 1f / frameHeight);
        GLES20.glUniform1f(uniform("level"), level / 100f);
    }

    private void upload(int unit, int format, int width, int height, int offset) {
        bindTexture(unit, textures[unit], unit == 0 ? "yTexture" : "vuTexture");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, offset, frame.length - offset));
    }

    @Override
    public void recycle() {
        super.recycle();
        if (textures[0] != 0) {
            GLES20.glDeleteTextures(2, textures, 0);
            textures[0] = textures[1] = 0;
        }
    }
}
