/*
 * A sticker component registered under the StickerAll type; it inherits all of its behaviour.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

public class StickerAllComponent extends StickerComponent {

    public StickerAllComponent(Context context) {
        super(context, ComponentType.StickerAll);
    }
}
