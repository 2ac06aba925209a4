/*
 * One test checks FaceInfoHelper's rectangle arithmetic with exact numbers. A 400×300 image gets a
 * centred 150-pixel square face, since 125 = (400−150)/2 and 75 = (300−150)/2. A face is then
 * built from two eye points and a mouth point, and clamping cuts it to the image bounds.
 */
package com.cydelor.advanceeditor.face;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.cydelor.beautyedit.bean.FaceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceInfoHelperTest {

    @Test
    public void buildsAndClampsFaces() {
        FaceInfo centred = FaceInfoHelper.defaultFaceInfo(400, 300);
        assertEquals(new Rect(125, 75, 275, 225), centred.face);
        assertEquals(new Rect(140, 90, 185, 127), centred.eye1);
        assertEquals(new Rect(215, 90, 260, 127), centred.eye2);
        assertEquals(new Rect(162, 172, 237, 209), centred.mouth);

        // the eyes come in right first and are swapped
        FaceInfo fromPoints = FaceInfoHelper.faceInfoFromPoints(200, 100, 100, 100, 150, 200);
        assertEquals(new Rect(50, 55, 250, 255), fromPoints.face);
        assertEquals(new Rect(70, 75, 130, 125), fromPoints.eye1);
        assertEquals(new Rect(170, 75, 230, 125), fromPoints.eye2);
        assertEquals(new Rect(100, 175, 200, 225), fromPoints.mouth);

        // Clamping to 200×200 sets right and bottom to 199, the last pixel index, and leaves left
        // and top as they were.
        FaceInfoHelper.clampFaceInfo(200, 200, fromPoints);
        assertEquals(new Rect(50, 55, 199, 199), fromPoints.face);
        assertEquals(new Rect(100, 175, 199, 199), fromPoints.mouth);
    }
}
