package com.cydelor.mediabridgelib.beauty;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Stand-in for the native beauty library (CPU skin smoothing of camera frames and photos). It keeps
 * the modes it is set to and leaves the pixels as they are; it finds no face.
 */
public class BeautyReflectUtil {
    private static boolean useBeauty4;
    private static boolean editor;

    public static void beautifyUseBeauty4(boolean use) {
        useBeauty4 = use;
    }

    public static void beautifySetIsEditor(boolean isEditor) {
        editor = isEditor;
    }

    /** Beautifies the NV21 frame in place at level 0 to 100; face is the face in frame pixels. */
    public static void beautifyNv21(byte[] nv21, int width, int height, int level, Rect face) {
    }

    public static void beautifyBitmap(Bitmap bitmap, int level) {
    }

    /** The face found by the last beautify call, in pixels, or null. */
    public static Rect beautifyGetFaceRect() {
        return null;
    }

    public static void beautifyUnInit() {
    }
}
