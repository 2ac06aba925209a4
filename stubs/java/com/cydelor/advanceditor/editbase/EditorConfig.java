package com.cydelor.advanceditor.editbase;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.advanceditor.editbase.util.DisplayUtil;

/**
 * Stand-in for the photo-edit SDK's settings: the panel's sizes, and what the user has already
 * seen (new features, scroll guides), kept in preferences.
 */
public class EditorConfig {
    private static final EditorConfig instance = new EditorConfig();

    /** Set by EditorSdk.init. */
    public Context appContext;

    public static EditorConfig getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences("editor_config", Context.MODE_PRIVATE);
    }

    /** Height in px of a top tab. */
    public int getTitleHeight() {
        return DisplayUtil.dpToPx(appContext, 40.0F);
    }

    public boolean isNewFeature(int featureId) {
        return !prefs().getBoolean("feature_seen_" + featureId, false);
    }

    public void markFeatureSeen(int featureId) {
        prefs().edit().putBoolean("feature_seen_" + featureId, true).apply();
    }

    /** True the first time only for each key. */
    public boolean shouldShowScrollGuide(String key) {
        boolean show = !prefs().getBoolean("guide_" + key, false);
        if (show) {
            prefs().edit().putBoolean("guide_" + key, true).apply();
        }
        return show;
    }
}
