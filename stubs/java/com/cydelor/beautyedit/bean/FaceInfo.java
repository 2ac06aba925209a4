package com.cydelor.beautyedit.bean;

import android.graphics.Rect;

/** The beauty editor SDK's face: the face, both eyes and the mouth, in picture pixels. */
public class FaceInfo {
    public Rect face;
    public Rect eye1;
    public Rect eye2;
    public Rect mouth;
}
