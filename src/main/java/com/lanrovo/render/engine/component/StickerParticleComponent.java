/*
 * A sticker component registered under the StickerParticle type; it inherits all of its behaviour
 * unchanged.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

public class StickerParticleComponent extends StickerComponent {

    public StickerParticleComponent(Context context) {
        super(context, ComponentType.StickerParticle);
    }
}
