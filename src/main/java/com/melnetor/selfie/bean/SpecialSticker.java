package com.melnetor.selfie.bean;

import java.util.List;

/** A sticker offered on its own (the recommended one): which stickers, on which pages, while enabled. */
public class SpecialSticker {
    private final List<Integer> resIds;
    private final List<Integer> scenes;
    private final StickerMessage stickerMessage;

    public SpecialSticker(List<Integer> resIds, List<Integer> scenes, StickerMessage stickerMessage) {
        this.resIds = resIds;
        this.scenes = scenes;
        this.stickerMessage = stickerMessage;
    }

    /** The offer's message; the offer holds only while it is enabled. */
    public static class StickerMessage {
        private final boolean enable;

        public StickerMessage(boolean enable) {
            this.enable = enable;
        }

        public boolean isEnable() {
            return enable;
        }
    }

    public StickerMessage getStickerMessage() {
        return stickerMessage;
    }

    public boolean isRecommendSticker(int resId) {
        return resIds.contains(resId);
    }

    public boolean isRecommendScene(int pageIndex) {
        return scenes.contains(pageIndex);
    }

    public boolean isEnable() {
        return stickerMessage != null && stickerMessage.isEnable();
    }
}
