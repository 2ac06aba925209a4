/*
 * Holds one frame set and the index of its chosen image. render hands that image to a
 * WatermarkRenderer drawer and draws it over the input at the input's size.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

import com.lanrovo.render.engine.data.EditFrame;
import com.lanrovo.render.engine.data.Frame;
import com.lanrovo.render.engine.drawer.FilterDrawer;
import com.lanrovo.render.engine.render.WatermarkRenderer;

/** Draws the chosen image of a frame set over the whole picture. */
public class FrameEffectComponent extends DrawComponent {
    private Frame frame;
    /**
     * -1 means no image is chosen.
     */
    private int frameIndex = -1;

    public FrameEffectComponent(Context context) {
        super(context, ComponentType.FrameEffect);
        initialize(context, false);
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
    }

    public void setEditFrame(EditFrame frame) {
        // Shares the slot with setFrame: whichever was called last supplies the images.
        this.frame = frame;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    /** -1 shows no frame. */
    public void setFrameIndex(int index) {
        frameIndex = index;
    }

    /** Chooses the frame of that name; an unknown name shows none. */
    public void setFrameName(String name) {
        // The loop does not stop at a match, so if names repeat, the last matching index wins.
        // With no frame set, the index stays -1.
        frameIndex = -1;
        for (int i = 0; frame != null && i < frame.getNames().length; i++) {
            if (frame.getNames()[i].equals(name)) {
                frameIndex = i;
            }
        }
    }

    public boolean isFrameEnabled() {
        // Also rejects an index past the images, e.g. index 3 when there are 3 images.
        return frame != null && frameIndex >= 0 && frameIndex < frame.getImages().length;
    }

    @Override
    protected FilterDrawer createDrawer() {
        return new WatermarkRenderer();
    }

    @Override
    public boolean render() {
        if (!isFrameEnabled() || texture == null) {
            return false;
        }
        ((WatermarkRenderer) drawer()).setBitmap(frame.getImages()[frameIndex]);
        // The cast before this line holds because createDrawer returns a WatermarkRenderer; the
        // bitmap is set again on every render.
        return draw(texture.getWidth(), texture.getHeight(), identity());
    }
}
