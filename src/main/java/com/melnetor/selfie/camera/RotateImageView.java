package com.melnetor.selfie.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image button of the camera screens. */
public class RotateImageView extends ImageView {

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
