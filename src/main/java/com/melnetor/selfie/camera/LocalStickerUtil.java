/*
 * Tells whether a sticker id has a bundle among the app's assets, and lists the sticker folder
 * only once.
 */
package com.melnetor.selfie.camera;

import com.melnetor.selfie.AppConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** Stickers that ship with the app, in assets/sticker/ID.bundle/. */
public class LocalStickerUtil {
    private static List<String> bundles;

    public static synchronized boolean isLocalSticker(int id) {
        if (bundles == null) {
            try {
                bundles = Arrays.asList(AppConfig.getInstance().context.getAssets().list("sticker"));
            } catch (IOException e) {
                // Nothing is cached on failure, so the next call lists the folder again.
                return false;
            }
        }
        return bundles.contains(id + ".bundle");
    }
}
