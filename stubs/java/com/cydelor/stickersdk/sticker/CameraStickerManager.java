package com.cydelor.stickersdk.sticker;

import com.lanrovo.render.engine.bean.StickerSaveInfo;

/**
 * Stand-in for the sticker SDK's camera sticker manager: it keeps the sticker and face data of
 * each shot of the camera's collage, one entry (null when the shot had no sticker) a shot, for the
 * editor that renders them.
 */
public class CameraStickerManager {
    private static CameraStickerManager instance;
    private StickerSaveInfo[] saveListInfo = new StickerSaveInfo[0];

    public static synchronized CameraStickerManager getInstance() {
        if (instance == null) {
            instance = new CameraStickerManager();
        }
        return instance;
    }

    /** The camera records its shots' sticker data here, in the order of the shots. */
    public void setSaveListInfo(StickerSaveInfo[] infos) {
        saveListInfo = infos;
    }

    public StickerSaveInfo[] getSaveListInfo() {
        return saveListInfo;
    }
}
