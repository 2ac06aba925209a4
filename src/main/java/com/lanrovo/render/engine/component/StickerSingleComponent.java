/*
 * A sticker component registered under the StickerSingle type; it inherits all of its behaviour
 * unchanged.
 */
package com.lanrovo.render.engine.component;

import android.content.Context;

public class StickerSingleComponent extends StickerComponent {

    public StickerSingleComponent(Context context) {
        super(context, ComponentType.StickerSingle);
    }
}
