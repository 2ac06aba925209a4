/*
 * Adds nothing to StickerComponent except passing it the FaceMask component type.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

public class FaceMaskComponent extends StickerComponent {

    public FaceMaskComponent(Context context) {
        super(context, ComponentType.FaceMask);
    }
}
