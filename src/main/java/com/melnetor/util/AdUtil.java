package com.melnetor.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The app's ad slots and the placements the ad network knows them by. */
public class AdUtil {
    private static AdUtil instance;
    private final Map<Integer, String> adConfig = new HashMap<>();
    private final Context context;

    private AdUtil(Context context) {
        this.context = context.getApplicationContext();
        for (int slot : new int[]{9, 115, 217, 229, 246, 390, 391, 467, 545}) {
            adConfig.put(slot, context.getPackageName() + "/" + slot);
        }
    }

    public static synchronized AdUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AdUtil(context);
        }
        return instance;
    }

    public Map<Integer, String> getAdConfig() {
        return adConfig;
    }

    /** Keeps one ad setting in the "ad_pref" preferences. */
    public void putBoolean(String key, boolean value) {
        PrefUtil.put(context, "ad_pref", key, value);
    }
}
