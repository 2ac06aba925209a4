package com.cydelor.mediabridgelib.detect;

/**
 * Stand-in for the face-detection library's mark helpers. A mark row holds one face's points as
 * x, y pairs: the two eyes and the mouth, as the camera's own face detection reports them.
 */
public class DetectUtils {
    private static final int FACE_POINTS = 3;

    public static int getFaceCountNum() {
        return FACE_POINTS;
    }

    /**
     * Copies the marks into preview coordinates: the front camera's frame is mirrored, so x goes
     * to previewWidth - x. A null row becomes an empty one. The rotation is the caller's to apply.
     */
    public static float[][] processMarks(float[][] marks, boolean frontCamera, int previewWidth,
            int previewHeight, int previewRotation) {
        float[][] out = new float[marks.length][];
        for (int i = 0; i < marks.length; i++) {
            out[i] = marks[i] == null ? new float[0] : marks[i].clone();
            for (int j = 0; frontCamera && j + 1 < out[i].length; j += 2) {
                out[i][j] = previewWidth - out[i][j];
            }
        }
        return out;
    }
}
