/*
 * Draws a full-screen quad with a shader program built lazily from the filter's sources, sampling
 * the input texture through a 4x4 texture matrix. draw sets the attributes, the matrix uniform and
 * texture unit 0, then calls the onDraw hook so subclasses can add uniforms and textures before
 * the draw call. drawInto wraps this with FBO sizing, binding and clearing. recycle deletes the
 * program, and the next draw compiles it again.
 */
package com.lanrovo.render.engine.drawer;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.gles.FBO;
import com.cydelor.mediabridgelib.gles.Texture;
import com.melnetor.gles.ShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the input texture over the whole bound framebuffer through a shader program. The texture
 * matrix moves the sampled coordinates (crop, rotation, mirror).
 */
public class FilterDrawer {
    /**
     * Two triangles in strip order covering clip space from -1 to 1; the matching coordinates map
     * each corner to 0..1 of the texture.
     */
    private static final FloatBuffer POSITIONS = buffer(-1, -1, 1, -1, -1, 1, 1, 1);
    private static final FloatBuffer COORDINATES = buffer(0, 0, 1, 0, 0, 1, 1, 1);

    private final String vertexShader;
    private final String fragmentShader;
    protected int program;
    protected Texture inputTexture;
    private final float[] texMatrix = new float[16];

    public FilterDrawer(Filter filter) {
        this(filter.getVertextShader(), filter.getFragmentShader());
    }

    protected FilterDrawer(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        Matrix.setIdentityM(texMatrix, 0);
    }

    /**
     * glVertexAttribPointer on Android needs a direct buffer in native byte order. position(0)
     * rewinds the buffer after put, so GL reads from the first value.
     */
    private static FloatBuffer buffer(float... values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void prepare() {
        if (program == 0) {
            program = ShaderUtil.createProgram(vertexShader, fragmentShader);
        }
    }

    public void setInputTexture(Texture texture) {
        inputTexture = texture;
    }

    public void setTexMatrix(float[] matrix) {
        // Copies the values, so the caller may reuse its array; the array needs at least 16
        // elements.
        System.arraycopy(matrix, 0, texMatrix, 0, 16);
    }

    public void draw() {
        prepare();
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, POSITIONS);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, COORDINATES);
        GLES20.glUniformMatrix4fv(uniform("texMatrix"), 1, false, texMatrix, 0);
        if (inputTexture != null) {
            bindTexture(0, inputTexture.getId(), "inputImageTexture");
        }
        onDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
    }

    /** Sets subclass uniforms while the program is in use. */
    protected void onDraw() {
    }

    /**
     * The sampler uniform receives the unit number, not the texture id.
     */
    protected void bindTexture(int unit, int textureId, String name) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(uniform(name), unit);
    }

    protected int uniform(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    /** Sizes the FBO, then clears it and draws into it. */
    public void drawInto(FBO fbo, int width, int height) {
        fbo.setTexSize(width, height);
        fbo.bindFrameBuffer();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        draw();
        fbo.unbindFrameBuffer();
    }

    public void recycle() {
        // Resetting the handle to 0 lets prepare build the program again on the next draw.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
