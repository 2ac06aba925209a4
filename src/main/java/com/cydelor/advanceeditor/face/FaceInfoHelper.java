/*
 * Builds FaceInfo rectangles (face, eye1, eye2, mouth) in image pixel coordinates. It can make a
 * placeholder centred in the image, or derive the rectangles from two eye centres and a mouth
 * centre. clampFaceInfo then trims an existing FaceInfo to the image bounds in place. None of the
 * methods depend on each other or keep any state.
 */
package com.cydelor.advanceeditor.face;

import android.graphics.Rect;

import com.cydelor.beautyedit.bean.FaceInfo;

public class FaceInfoHelper {
    public static FaceInfo defaultFaceInfo(int width, int height) {
        FaceInfo r = new FaceInfo();
        // The face is a square half the shorter side, centred; e.g. 400x300 gives length 150 and
        // face (125,75,275,225), eyes 45x37 at left 140 and 215 with top 90, mouth 75x37 at
        // (162,172).
        int length = Math.min(width, height) / 2;
        int left = (width - length) / 2;
        int top = (height - length) / 2;
        int right = left + length;
        int bottom = top + length;
        r.face = new Rect(left, top, right, bottom);
        int faceLeft = left;
        int faceTop = top;

        int w = length * 6 / 20;
        int h = length * 5 / 20;
        left = faceLeft + length * 2 / 20;
        top = faceTop + length * 2 / 20;
        right = left + w;
        bottom = top + h;
        r.eye1 = new Rect(left, top, right, bottom);
        left = faceLeft + length * 12 / 20;
        right = left + w;
        r.eye2 = new Rect(left, top, right, bottom);

        w = length * 1 / 2;
        h = length * 1 / 4;
        // The mouth is half the face wide, so offsetting its left by a quarter of the face (h)
        // centres it horizontally.
        left = faceLeft + h;
        top = faceTop + length * 13 / 20;
        right = left + w;
        bottom = top + h;
        r.mouth = new Rect(left, top, right, bottom);

        return r;
    }

    public static FaceInfo faceInfoFromPoints(int x1, int y1, int x2, int y2, int x3, int y3) {
        // Swaps the two eye points so that (x1,y1) is always the leftmost eye, keeping w positive.
        if (x1 > x2) {
            int x = x1;
            x1 = x2;
            x2 = x;
            int y = y1;
            y1 = y2;
            y2 = y;
        }

        FaceInfo f = new FaceInfo();

        // The face is twice the eye spacing wide and twice the eye-to-mouth drop tall; e.g. eyes
        // (100,100),(200,100) and mouth (150,180) give w 200, h 160 and face (50,64,250,224).
        int w = (x2 - x1) * 2;
        int h = (y3 - y1) * 2;

        int left = x1 - w / 4;
        int top = y1 - h * 9 / 40;
        int right = left + w;
        int bottom = top + h;
        f.face = new Rect(left, top, right, bottom);
        int faceWidth = w;
        int faceHeight = h;

        w = faceWidth * 6 / 20;
        h = faceHeight * 5 / 20;
        left = x1 - w / 2;
        top = y1 - h / 2;
        right = x1 + w / 2;
        bottom = y1 + h / 2;
        f.eye1 = new Rect(left, top, right, bottom);
        left = x2 - w / 2;
        top = y2 - h / 2;
        right = x2 + w / 2;
        bottom = y2 + h / 2;
        f.eye2 = new Rect(left, top, right, bottom);

        w = faceWidth * 1 / 2;
        h = faceHeight * 1 / 4;
        left = x3 - w / 2;
        top = y3 - h / 2;
        right = x3 + w / 2;
        bottom = y3 + h / 2;
        f.mouth = new Rect(left, top, right, bottom);

        return f;
    }

    public static void clampFaceInfo(int width, int height, FaceInfo faceInfo) {
        Rect clampRect = new Rect(0, 0, width - 1, height - 1);
        // Rect.intersect changes the rect only when it overlaps clampRect, so a rect lying fully
        // outside the image is left as it was; all four fields must be non-null.
        faceInfo.face.intersect(clampRect);
        faceInfo.eye1.intersect(clampRect);
        faceInfo.eye2.intersect(clampRect);
        faceInfo.mouth.intersect(clampRect);
    }
}
