package com.cydelor.bzmedia.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the media library's video view whose frames the particle engine draws on. */
public class BZParticleVideoView extends BZVideoView {

    public BZParticleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
