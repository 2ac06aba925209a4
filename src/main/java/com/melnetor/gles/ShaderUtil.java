/*
 * Builds GL programs from vertex and fragment source and copies the bound framebuffer into a
 * Bitmap or an image file. Compile and link failures are logged, not thrown, so callers always get
 * an id back. Every call needs a current GL context on the calling thread. glReadPixelsToFile
 * reads through glReadPixelsToBitmap, which copies RGBA bytes straight into the bitmap's pixels.
 */
package com.melnetor.gles;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Shader building and read-back of the bound framebuffer. */
public class ShaderUtil {
    private static final String TAG = "ShaderUtil";

    public static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        // Linking fails if either shader failed to compile; that too only shows in the log.
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program));
        }
        // Deleting after the link only flags the shaders; they are freed with the program, which
        // keeps its linked code.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    private static int loadShader(int type, String source) {
        // The shader id is returned even when compilation fails.
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    public static void checkGlError(String op) {
        // Each glGetError call reads and clears one queued error flag; any others stay for later
        // calls.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
        }
    }

    /** Reads the bound framebuffer, from (0,0), at the bitmap's size into the bitmap. */
    public static void glReadPixelsToBitmap(Bitmap bmp) {
        // Four bytes a pixel for 8-bit RGBA; for example 720 x 1280 takes 3,686,400 bytes.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bmp.getWidth() * bmp.getHeight() * 4)
                .order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, bmp.getWidth(), bmp.getHeight(), GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, buffer);
        // copyPixelsFromBuffer reads from the buffer's position, so it is set back to the start.
        // Rows arrive in GL order, bottom row first, and are copied as they come.
        buffer.rewind();
        bmp.copyPixelsFromBuffer(buffer);
    }

    /**
     * Reads the bound framebuffer into bmp, or into a new width x height bitmap when bmp is null,
     * and writes it to path (PNG for a ".png" path, else JPEG). Returns 0, or -1 when the write
     * fails.
     */
    public static int glReadPixelsToFile(Bitmap bmp, int width, int height, String path) {
        // A bitmap made here is recycled before returning; a caller's bitmap is left to the
        // caller.
        Bitmap bitmap = bmp != null ? bmp : Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        glReadPixelsToBitmap(bitmap);
        // The suffix test ignores case, so "SHOT.PNG" gives PNG; any other path gives JPEG at
        // quality 95, which PNG ignores.
        boolean png = path.toLowerCase().endsWith(".png");
        int ret;
        try (OutputStream out = new FileOutputStream(path)) {
            // compress returning false gives -1, the same as an IOException on open or write.
            ret = bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out)
                    ? 0 : -1;
        } catch (IOException e) {
            Log.e(TAG, "write " + path, e);
            ret = -1;
        }
        if (bmp == null) {
            bitmap.recycle();
        }
        return ret;
    }
}
