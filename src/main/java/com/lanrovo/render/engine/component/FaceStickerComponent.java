/*
 * Adds nothing to StickerComponent except passing it the FaceSticker component type.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

public class FaceStickerComponent extends StickerComponent {

    public FaceStickerComponent(Context context) {
        super(context, ComponentType.FaceSticker);
    }
}
