package com.lanrovo.render.engine.component;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanrovo.render.engine.drawer.FilterDrawer;
import com.lanrovo.render.engine.render.WatermarkRenderer;

/** Blends the mask bitmap over the whole picture by its alpha; null draws nothing. */
public class MaskMixComponent extends DrawComponent {
    private Bitmap mask;

    public MaskMixComponent(Context context) {
        super(context, ComponentType.MaskMix);
        initialize(context, false);
    }

    /** The same bitmap again is not uploaded again. */
    public void setMaskBitmap(Bitmap mask) {
        this.mask = mask;
    }

    @Override
    protected FilterDrawer createDrawer() {
        return new WatermarkRenderer();
    }

    @Override
    public boolean render() {
        if (mask == null || texture == null) {
            return false;
        }
        ((WatermarkRenderer) drawer()).setBitmap(mask);
        return draw(texture.getWidth(), texture.getHeight(), identity());
    }
}
