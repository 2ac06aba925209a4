package com.lanrovo.render.engine.data;

/** Preset beauty levels (0 to 100 and 0 to 1). */
public class StickerConfigInfo {
    public static final int PRE_BEAUTY_LEVEL = 50;
    public static final float PRE_WHITE_LEVEL = 0.5f;
}
