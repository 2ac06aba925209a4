package com.cydelor.sticker.manager;

import android.app.Application;

import java.io.File;

/** The sticker catalogue: stickers live under files/sticker. */
public class StickerManager {
    private static final StickerManager instance = new StickerManager();

    public static StickerManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        new File(application.getFilesDir(), "sticker").mkdirs();
    }
}
