package com.melnetor.base;

import android.content.Context;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.widget.ResourceUnlockUtil;
import com.melnetor.util.PrefUtil;

/**
 * The lock state of a resource, by category and name: 0 free, 1 unlocked by one share
 * (ResourceUnlockUtil), 2 locked but each may be unlocked on its own (UnlockChecker), 3 for
 * subscribers only. A resource unlocked by a share counts as free from then on.
 */
public class ResourceStateHelper {

    private static final String FILE = "resource_state";

    private static String key(int category, String name) {
        return category + "_" + name;
    }

    public static int getState(int category, String name) {
        Context context = AppConfig.getInstance().context;
        // ResourceUnlockUtil.markFree keeps its flag among AppConfig's preferences
        if ((Boolean) PrefUtil.get(context, "config_pref", ResourceUnlockUtil.buildSpKey(category, name), false)) {
            return 0;
        }
        return (Integer) PrefUtil.get(context, FILE, key(category, name), 0);
    }

    public static void updateState(int state, int category, String name) {
        PrefUtil.put(AppConfig.getInstance().context, FILE, key(category, name), state);
    }

    /** A share unlocks a resource in state 1; the other states need more than that. */
    public static void unlock(int state, int category, String name) {
        if (state == 1) {
            ResourceUnlockUtil.markFree(new ResourceEvent(category, name));
        }
    }
}
