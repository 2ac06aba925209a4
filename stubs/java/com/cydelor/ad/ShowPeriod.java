package com.cydelor.ad;

import android.content.Context;

/**
 * Stand-in for the ad SDK's show period, which says whether a slot may show now. b is its
 * obfuscated name. The stand-in has none (AdSdk.getShowPeriod is null: no time limit).
 */
public interface ShowPeriod {
    boolean b(Context context, int slot);

    default boolean isSatisfied(Context context, int slot) {
        return b(context, slot);
    }
}
