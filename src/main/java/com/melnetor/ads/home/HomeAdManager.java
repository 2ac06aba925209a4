/*
 * Handles home-screen ads along two separate paths. The static native-ad helpers go through
 * AdManager on a shared static slot id, which starts at 9 and switches to 390 once a cached ad has
 * failed or expired. The singleton holds an AdPolicy and drives a loader from the SDK's
 * interstitial package on slot 229. requestAd installs a policy and then calls loadAd. The loading
 * flag keeps requests from overlapping: it is set just before load and cleared by the loaded,
 * failed and closed callbacks.
 */
package com.melnetor.ads.home;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.melnetor.ads.AdPolicy;
import com.melnetor.ads.AdManager;
import com.melnetor.common.R;
import com.cydelor.common.utils.NetworkUtils;
import com.melnetor.selfie.AppConfig;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.interstitial.AdEventListener;
import com.cydelor.ad.interstitial.AdLoader;
import com.cydelor.ad.nativead.NativeAd;

/**
 * Answers canShow and isAutoRefresh by forwarding to the last policy stored by getOrCreate; with
 * no policy both are false.
 */
public class HomeAdManager implements AdPolicy{
    private AdLoader adLoader = null;
    /**
     * Created on the first getOrCreate call; getInstance returns null before that.
     */
    private static HomeAdManager instance;
    private AdPolicy policy = null;
    private boolean loading = false;

    /**
     * Static and shared by every helper call; once showNativeAd changes it to 390 it stays 390, so
     * refreshAd then releases slot 390.
     */
    private static int slotId = 9;
    private HomeAdManager(AdPolicy policy) {
        this.policy = policy;
    }

    /**
     * The policy allows showing only while AppConfig's isAvailable is false and never auto-shows,
     * so a loaded ad is kept but not shown by loadAd.
     */
    public static void requestAd(Activity activity) {
        getOrCreate(new AdPolicy() {
            @Override
            public boolean canShow() {
                return !AppConfig.getInstance().isAvailable();
            }

            @Override
            public boolean isAutoRefresh() {
                return false;
            }
        }).loadAd(activity);
    }

    /**
     * 获取native ad并缓存
     * @param activity
     */
    public static void showNativeAd(Activity activity, View container, AdManager.AdListener listener) {
        // When AppConfig reports available, nothing is built, loaded or bound, and the listener is
        // never called.
        if(AppConfig.getInstance().isAvailable()) {
            return;
        }

        NativeAd nativeAd = null;
        // A null container only triggers the request logic below, which is the path refreshAd
        // takes; nothing is bound and the listener is unused.
        if (null != container) {
            nativeAd = new NativeAd.Builder(container)
                    .setActivity(activity)
                    .setTitleId(R.id.native_title)
                    .setIconId(R.id.native_icon)
                    .setCoverId(R.id.native_coverImage)
                    .setDescId(R.id.native_description)
                    .setButtonId(R.id.native_titleForAdButton)
                    .setAdChoicesId(R.id.fb_adchoicesrootview)
                    .build();
        }

        AdSdk.getInstance().setDefaultImages(R.drawable.main_null_ads_bg, R.drawable.main_rect_ads_icon);
        // When offline, the slot is marked dismissed and nothing is requested, even if a container
        // was given.
        if(!NetworkUtils.isNetworkAvailable(activity)) {
            AdManager.markDismissed(slotId);
            Log.e("LanrovoAdSdk", slotId + " networkerror  no request.");
            return;
        }
        // A request is made only for an unshown slot with no cached ad, or whose cached ad failed
        // or expired; a valid cached ad is reused as is.
        if(!AdManager.isShowed(slotId)) {
            if(!AdManager.hasAd(slotId)) {
                AdManager.loadAd(activity.getApplicationContext(), slotId, null);
            } else if(AdManager.isLoadFailed(slotId) || AdManager.isExpired(slotId)) {
                if(slotId == 9) {
                    slotId = 390;
                }
                AdManager.loadAd(activity.getApplicationContext(), slotId, null);
            }
        }

        if(null != nativeAd) {
            // Binds using slotId after any switch above, so the view attaches to the slot just
            // requested.
            AdManager.loadAdWithListener(slotId, nativeAd, listener);
        }
    }

    public static void refreshAd(Activity activity) {
        AdManager.releaseAd(slotId);
        HomeAdManager.showNativeAd(activity, null, null);
    }

    /**
     * Later calls do not build a new manager; they replace the policy, so the newest policy
     * governs canShow and isAutoRefresh, including inside callbacks of a load already in flight.
     */
    public static HomeAdManager getOrCreate(AdPolicy policy) {
        if (instance == null) {
            instance = new HomeAdManager(policy);
        } else {
            instance.setPolicy(policy);
        }
        return instance;
    }

    public static HomeAdManager getInstance() {
        return instance;
    }

    private void setPolicy(AdPolicy policy) {
        this.policy = policy;
    }

    @Override
    public boolean canShow() {
        return policy == null ? false : policy.canShow();
    }

    @Override
    public boolean isAutoRefresh() {
        return policy == null ? false : policy.isAutoRefresh();
    }

    public void loadAd(final Activity activity) {
        if(!canShow()) {
            return;
        }

        if(!NetworkUtils.isNetworkAvailable(activity)) {
            Log.e("LanrovoAdSdk", "229 networkerror  no request.");
            return;
        }

        if (loading) {    /// 如有未请求完成，不再请求
            return ;
        }

        // A loaded ad is never reloaded: with auto refresh it is shown now, otherwise it stays
        // cached; an IllegalStateException from show is only printed.
        if (adLoader != null && adLoader.isLoaded() ) {
            if(isAutoRefresh()) {
                try {
                    adLoader.show();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // A loader that exists but has not loaded is destroyed first, so at most one loader is
        // held at a time.
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
        // The SDK's show-period rule can veto slot 229; a null rule means no restriction.
        if(AdSdk.getInstance().getShowPeriod() != null && !AdSdk.getInstance().getShowPeriod().isSatisfied(activity, 229)) {
            Log.e("LanrovoAdSdk", "slotId 229 showPeriod invalide");
            return;
        }
        adLoader = new AdLoader(activity, 229);

        adLoader.setListener(new AdEventListener() {
            @Override
            public void onAdLoaded() {
                loading = false;
                if(adLoader != null && adLoader.isLoaded()&& isAutoRefresh()) {
                    try {
                        adLoader.show();
                    }catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdFailed(String s) {
                loading = false;

            }

            @Override
            public void onAdFailed(AdError adError) {
                loading = false;

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {
                // Destroying the loader on close means the next loadAd builds a fresh one instead
                // of finding an already shown ad.
                if(adLoader != null) {
                    adLoader.destroy();
                    adLoader = null;
                }
                loading = false;
            }

        });
        // The flag is set before load() so a callback delivered during load() clears it rather
        // than being overwritten afterwards.
        loading = true;
        adLoader.load();
    }


    public void release() {
        if(adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
        // Clearing the policy makes canShow false until getOrCreate sets a new one.
        policy = null;
        // Resetting the flag lets the next loadAd proceed even though the destroyed loader will
        // not report back.
        loading = false;
    }
}
