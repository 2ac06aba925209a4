package com.cydelor.ad.d;

import com.cydelor.ad.AdError;
import com.cydelor.ad.c_2;
import com.cydelor.ad.interstitial.AdEventListener;

/**
 * Stand-in for the ad SDK's rewarded video listener (obfuscated name): each full-screen ad callback
 * is handed on to its obfuscated twin. Closing the placeholder counts as watched to the end.
 */
public interface e extends AdEventListener {
    /** Rewarded or not. */
    void a(boolean rewarded);

    /** Clicked. */
    void b();

    /** Closed. */
    void c();

    /** Loaded. */
    void a();

    /** Failed to load. */
    void a(String message);

    /** Failed to show. */
    void b(String message);

    /** Failed to load. */
    void a(c_2 error);

    default void onAdLoaded() {
        a();
    }

    default void onAdFailed(String error) {
        a(error);
    }

    default void onAdFailed(AdError error) {
        a(error);
    }

    default void onAdClicked() {
        b();
    }

    default void onAdClosed() {
        a(true);
        c();
    }

    default void onAdOpened() {
    }

    default void onAdImpression() {
    }
}
