/*
 * Decides whether OpenGL ES 3.0 paths may be used and exposes native cropping for textures and YUV
 * buffers. The answer needs two static flags: one cleared if the GLESv3 library fails to load, one
 * from the device's reported GL ES version. The native crop calls share the handle that
 * initCropTexture returns.
 */
package com.cydelor.bzmedia;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

public class TextureUtil {
    private static boolean DETECT_OPEN_GLES30 = false;
    private static boolean LOADER_GLES30 = true;

    static {
        try {
            System.loadLibrary("textureutil");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any Throwable from loading GLESv3 makes the ES 3.0 answer false for the process,
        // whatever the device reports.
        try {
            System.loadLibrary("GLESv3");
        } catch (Throwable throwable) {
            LOADER_GLES30 = false;
        }
    }

    public static boolean detectOpenGLES30(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) { return false; }

        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in the high 16 bits, so 0x30000 means 3.0 and a
        // 2.0 device (0x20000) fails.
        DETECT_OPEN_GLES30 = (info.reqGlEsVersion >= 0x30000);
        return DETECT_OPEN_GLES30 && LOADER_GLES30;
    }

    /**
     * Sets both flags, overriding the device and library checks.
     */
    public static void setDetectOpenGles30(boolean enable) {
        DETECT_OPEN_GLES30 = enable;
        LOADER_GLES30 = enable;
    }

    /**
     * Returns the stored answer without querying the device; it is false until
     * detectOpenGLES30(Context) or setDetectOpenGles30 sets the device flag.
     */
    public static boolean detectOpenGLES30() {
        return DETECT_OPEN_GLES30 && LOADER_GLES30;
    }

    public static native long initCropTexture();

    public static native int releaseCropTexture(long data);

    public static native int cropTexture(long data, int textureIn, int textureOut, int width, int height, int offX, int offY, int offZ);

    public static native void cropYUV(byte[] src, byte[] dst,
                                int dstWidth, int dstHeight,
                                int srcWidth, int srcHeight,
                                int offX, int offY);

    public static native void cropTextureOnPause(
            long data);
}
