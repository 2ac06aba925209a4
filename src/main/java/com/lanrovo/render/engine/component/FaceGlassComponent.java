/*
 * Adds nothing to StickerComponent except passing it the FaceGlass component type.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

public class FaceGlassComponent extends StickerComponent {

    public FaceGlassComponent(Context context) {
        super(context, ComponentType.FaceGlass);
    }
}
