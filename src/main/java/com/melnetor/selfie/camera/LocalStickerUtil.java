package com.melnetor.selfie.camera;

import com.melnetor.selfie.AppConfig;

import java.io.IOException;
import java.util.Arrays;

/** Stickers that ship with the app, in assets/sticker/&lt;id&gt;.bundle. */
public class LocalStickerUtil {

    public static boolean isLocalSticker(int id) {
        try {
            String[] bundles = AppConfig.getInstance().context.getAssets().list("sticker");
            return bundles != null && Arrays.asList(bundles).contains(id + ".bundle");
        } catch (IOException e) {
            return false;
        }
    }
}
