package com.cydelor.ad.b;

import com.cydelor.ad.AdError;
import com.cydelor.ad.c_2;
import com.cydelor.ad.interstitial.AdEventListener;

/**
 * Stand-in for the ad SDK's full-screen ad listener under its obfuscated name: each callback of
 * AdEventListener is handed on to its obfuscated twin.
 */
public interface c extends AdEventListener {
    /** Loaded. */
    void a();

    /** Failed to load. */
    void a(String message);

    /** Failed to load. */
    void a(c_2 error);

    /** Opened. */
    void b();

    /** Clicked. */
    void c();

    /** Closed. */
    void d();

    /** Impression. */
    void e();

    default void onAdLoaded() {
        a();
    }

    default void onAdFailed(String error) {
        a(error);
    }

    default void onAdFailed(AdError error) {
        a(error);
    }

    default void onAdOpened() {
        b();
    }

    default void onAdClicked() {
        c();
    }

    default void onAdClosed() {
        d();
    }

    default void onAdImpression() {
        e();
    }
}
