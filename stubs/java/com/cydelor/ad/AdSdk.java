package com.cydelor.ad;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for the ad network SDK, which is not rebuilt here. It keeps the app's ad settings and
 * the slots that failed to load, and answers every ad request later on the main looper, like a
 * network that fills each request with a placeholder ad, unless the slot was set to fail.
 */
public class AdSdk {
    private static final AdSdk instance = new e();
    private static final java.util.Set<Integer> failingSlots = new java.util.HashSet<>();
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

    /** No slot is switched off while the SDK is enabled. */
    public boolean isDisabled(int slot) {
        return !enabled;
    }

    /** The cover and icon for ads that lack them; every placeholder ad has both. */
    public void setDefaultImages(int coverRes, int iconRes) {
    }

    /** No time limit on showing ads. */
    public ShowPeriod getShowPeriod() {
        return null;
    }

    /** Stand-in only: how an ad request ended. */
    public interface Answer {
        void onAnswer(boolean filled);
    }

    /**
     * Stand-in only: a request for one ad of the slot. It is answered later on the main looper,
     * filled, or not filled while the SDK is disabled or the slot is set to fail.
     */
    public void request(final int slot, final Answer answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean filled = !isDisabled(slot) && !failingSlots.contains(slot);
                if (filled) {
                    failedSlots.remove(slot);
                } else {
                    failedSlots.add(slot);
                }
                answer.onAnswer(filled);
            }
        });
    }

    /** For tests only: every later request for the slot fails (true) or is filled again (false). */
    public static void setFailing(int slot, boolean failing) {
        if (failing) {
            failingSlots.add(slot);
        } else {
            failingSlots.remove(slot);
        }
    }
}
