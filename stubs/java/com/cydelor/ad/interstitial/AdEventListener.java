package com.cydelor.ad.interstitial;

import com.cydelor.ad.AdError;

/** Stand-in for the ad SDK's full-screen ad listener. */
public interface AdEventListener {
    void onAdLoaded();

    void onAdFailed(String error);

    void onAdFailed(AdError error);

    void onAdOpened();

    void onAdImpression();

    void onAdClicked();

    void onAdClosed();
}
