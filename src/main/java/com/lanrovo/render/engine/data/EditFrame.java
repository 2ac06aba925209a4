/*
 * Adds no state or behaviour to Frame; the names and images go straight to it.
 */
package com.lanrovo.render.engine.data;

import android.graphics.Bitmap;

/** The photo editor's frames. */
public class EditFrame extends Frame {

    public EditFrame(String[] names, Bitmap[] images) {
        super(names, images);
    }
}
