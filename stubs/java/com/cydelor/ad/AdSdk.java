package com.cydelor.ad;

import android.app.Application;

import java.util.Map;

/**
 * Stand-in for the ad network SDK, which is not rebuilt here. It keeps the app's ad settings and
 * the slots that failed to load.
 */
public class AdSdk {
    private static final AdSdk instance = new AdSdk();
    private final java.util.Set<Integer> failedSlots = new java.util.HashSet<>();
    private Map<Integer, String> adConfig;
    private Application application;
    private boolean enabled = true;

    public static AdSdk getInstance() {
        return instance;
    }

    public void setAppId(int network, String appId) {
    }

    /** Slot id to the network's placement id. */
    public void setAdConfig(Map<Integer, String> config) {
        adConfig = config;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLoadFailed(int slot) {
        return failedSlots.contains(slot);
    }
}
