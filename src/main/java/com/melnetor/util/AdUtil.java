package com.melnetor.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The app's ad slots and the placements the ad network knows them by. */
public class AdUtil {
    private static AdUtil instance;
    private final Map<Integer, String> adConfig = new HashMap<>();

    private AdUtil(Context context) {
        for (int slot : new int[]{9, 115, 217, 229, 246, 545}) {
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
}
