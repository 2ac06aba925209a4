/*
 * Keeps one boolean per mark in the private "sticker_prefs" file, keyed by prefix and id joined
 * (prefix "new_" with id 5 gives "new_5"); shouldShow stays true until markShown stores true
 * there, and each getInstance call wraps that same file.
 */
package com.melnetor.selfie.menu.sticker;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers which stickers' marks (such as "new") the user has already seen. */
public class StickerPrefs {
    private final SharedPreferences prefs;

    private StickerPrefs(Context context) {
        prefs = context.getSharedPreferences("sticker_prefs", Context.MODE_PRIVATE);
    }

    public static StickerPrefs getInstance(Context context) {
        return new StickerPrefs(context);
    }

    public void markShown(String prefix, int id) {
        prefs.edit().putBoolean(prefix + id, true).apply();
    }

    public boolean shouldShow(String prefix, int id) {
        return !prefs.getBoolean(prefix + id, false);
    }
}
