/*
 * Adds nothing to StickerComponent except passing it the FaceDistort component type.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

public class FaceDistortComponent extends StickerComponent {

    public FaceDistortComponent(Context context) {
        super(context, ComponentType.FaceDistort);
    }
}
