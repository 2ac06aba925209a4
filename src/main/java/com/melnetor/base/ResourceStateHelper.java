package com.melnetor.base;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.widget.ResourceUnlockUtil;

/**
 * The lock state of a resource, by category and name: 0 free, 1 unlocked by one share
 * (ResourceUnlockUtil), 2 locked but each may be unlocked on its own (UnlockChecker), 3 for
 * subscribers only. A resource unlocked by a share counts as free from then on.
 */
public class ResourceStateHelper {

    private static String key(int category, String name) {
        return "resource_state_" + category + "_" + name;
    }

    public static int getState(int category, String name) {
        if (AppConfig.getInstance().getBooleanOrDefault(ResourceUnlockUtil.buildSpKey(category, name), false)) {
            return 0;
        }
        return AppConfig.getInstance().getInt(key(category, name), 0);
    }

    public static void updateState(int state, int category, String name) {
        AppConfig.getInstance().putInt(key(category, name), state);
    }

    /** A share unlocks a resource in state 1; the other states need more than that. */
    public static void unlock(int state, int category, String name) {
        if (state == 1) {
            ResourceUnlockUtil.markFree(new ResourceEvent(category, name));
        }
    }
}
