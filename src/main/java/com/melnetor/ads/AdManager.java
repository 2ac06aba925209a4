package com.melnetor.ads;

import android.content.Context;
import android.util.SparseArray;

import com.cydelor.ad.AdSdk;
import com.cydelor.ad.nativead.i;

/**
 * The app's registry of native ads, one per slot. It asks the ad network for a slot's ad, keeps
 * the ad's state, load time and source, and draws the ad into the views bound to the slot, at once
 * when it is there or when its load ends.
 */
public class AdManager {
    static final int LOADING = 2;
    static final int LOADED = 4;
    static final int FAILED = 8;
    static final int SHOWED = 16;
    static final long EXPIRY_MS = 3600000L;

    private static final SparseArray<Slot> slots = new SparseArray<>();

    /** The views bound to a slot: onLoaded once the ad is drawn into them, onFailed when there is none. */
    public interface AdListener {
        void onLoaded();

        void onFailed();
    }

    /** The end of one load. */
    public interface LoadListener {
        void onAdLoaded();

        void onAdLoadFailed();
    }

    private static class Slot {
        int status = LOADING;
        long loadTime;
        String source = "";
        boolean dismissed = false;
        i views;
        AdListener listener;
    }

    /** Starts a new load for the slot; it replaces the slot's ad. */
    public static void loadAd(Context context, final int slotId, final LoadListener loadListener) {
        final Slot slot = new Slot();
        slots.put(slotId, slot);
        AdSdk.getInstance().request(slotId, new AdSdk.Answer() {
            @Override
            public void onAnswer(boolean filled) {
                slot.status = filled ? LOADED : FAILED;
                slot.loadTime = System.currentTimeMillis();
                if (slot.listener != null) {
                    if (filled) {
                        show(slotId, slot);
                    } else {
                        slot.listener.onFailed();
                    }
                }
                if (loadListener != null) {
                    if (filled) {
                        loadListener.onAdLoaded();
                    } else {
                        loadListener.onAdLoadFailed();
                    }
                }
            }
        });
    }

    /** Binds the views to the slot: its ad is drawn into them now, or when the running load ends. */
    public static void loadAdWithListener(int slotId, i views, AdListener listener) {
        Slot slot = slots.get(slotId);
        if (slot == null || slot.status == FAILED) {
            listener.onFailed();
            return;
        }
        slot.views = views;
        slot.listener = listener;
        if (slot.status != LOADING) {
            show(slotId, slot);
        }
    }

    private static void show(int slotId, Slot slot) {
        slot.views.render(slotId);
        slot.status = SHOWED;
        slot.listener.onLoaded();
    }

    /** Unbinds the slot's views and frees its ad; a load that is still running goes on. */
    public static void releaseAd(int slotId) {
        Slot slot = slots.get(slotId);
        if (slot == null) {
            return;
        }
        slot.views = null;
        slot.listener = null;
        if (slot.status != LOADING) {
            slots.remove(slotId);
        }
    }

    public static void releaseAll() {
        for (int index = slots.size() - 1; index >= 0; index--) {
            releaseAd(slots.keyAt(index));
        }
    }

    /** Marks the slot's ad as used up, so that the next request loads a new one. */
    public static void markDismissed(int slotId) {
        Slot slot = slots.get(slotId);
        if (slot != null) {
            slot.dismissed = true;
        }
    }

    public static boolean needsReload(int slotId) {
        Slot slot = slots.get(slotId);
        return slot != null && slot.dismissed;
    }

    public static boolean hasAd(int slotId) {
        return slots.get(slotId) != null;
    }

    public static boolean isLoading(int slotId) {
        return is(slotId, LOADING);
    }

    /** True for an ad that is loaded and not yet shown. */
    public static boolean isLoaded(int slotId) {
        return is(slotId, LOADED);
    }

    public static boolean isLoadFailed(int slotId) {
        return is(slotId, FAILED);
    }

    public static boolean isShowed(int slotId) {
        return is(slotId, SHOWED);
    }

    /** True for a loaded ad older than an hour. */
    public static boolean isExpired(int slotId) {
        return isLoaded(slotId) && System.currentTimeMillis() - slots.get(slotId).loadTime >= EXPIRY_MS;
    }

    private static boolean is(int slotId, int status) {
        Slot slot = slots.get(slotId);
        return slot != null && slot.status == status;
    }

    public static void setAdSource(int slotId, String source) {
        Slot slot = slots.get(slotId);
        if (slot != null) {
            slot.source = source;
        }
    }

    public static String getAdSource(int slotId) {
        Slot slot = slots.get(slotId);
        return slot == null ? "" : slot.source;
    }

    /** True when the slot's ad brings no AdChoices badge of its own; every network ad brings one. */
    public static boolean shouldClearAdChoices(int slotId) {
        return false;
    }
}
