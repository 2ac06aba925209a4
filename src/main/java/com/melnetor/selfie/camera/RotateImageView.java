package com.melnetor.selfie.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The image button of the camera's and the collage editor's panels. */
public class RotateImageView extends ImageView {

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
