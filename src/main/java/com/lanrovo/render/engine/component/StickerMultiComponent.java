/*
 * A sticker component registered under the StickerMulti type; it inherits all of its behaviour.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

public class StickerMultiComponent extends StickerComponent {

    public StickerMultiComponent(Context context) {
        super(context, ComponentType.StickerMulti);
    }
}
