package com.lanrovo.render.engine.data;

import android.graphics.Bitmap;

/** A set of photo frames: images drawn over the whole picture, chosen by index or by name. */
public class Frame {
    private final String[] names;
    private final Bitmap[] images;

    public Frame(String[] names, Bitmap[] images) {
        this.names = names;
        this.images = images;
    }

    public String[] getNames() {
        return names;
    }

    public Bitmap[] getImages() {
        return images;
    }
}
