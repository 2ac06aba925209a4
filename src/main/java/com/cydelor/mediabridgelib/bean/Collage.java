package com.cydelor.mediabridgelib.bean;

import android.graphics.RectF;

/** The part of the camera picture that a collage cell shows, in 0..1 coordinates. */
public class Collage {
    private final RectF cell;

    public Collage(RectF cell) {
        this.cell = cell;
    }

    public RectF getCell() {
        return cell;
    }
}
