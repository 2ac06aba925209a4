package com.lanrovo.render.engine.component;

import android.content.Context;

/** The passes that add an effect to the picture: the filter and the face and sticker effects. */
public abstract class EffectComponent extends DrawComponent {

    public EffectComponent(Context context, ComponentType type) {
        super(context, type);
    }
}
