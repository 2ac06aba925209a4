/*
 * Loads one rewarded video for a fixed slot and shows it as soon as it arrives, passing reward,
 * click, close, show and failure events to a single RewardListener. A 60-second Handler timeout
 * races the load: success cancels it, while any failure callback or the timeout itself ends in
 * onLoadFailed. The state field follows the load through loading, loaded and showed, or failed,
 * using AdManager's status constants.
 */
package com.melnetor.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class RewardVideoAd {

    /**
     * Null before the first load and after destroy.
     */
    private com.cydelor.ad.d.f rewardAd = null;
    // 1:初始 2:加载中 4:加载成功 8:加载失败 16:已展示
    private int state = 1;
    private boolean rewarded = false;
    private RewardListener listener = null;
    /**
     * -1 means no slot; load then returns at once without storing the listener.
     */
    private int slotId = -1;

    /**
     * The no-argument Handler binds to the creating thread's Looper, so an instance must be built
     * on a thread that has one, and the timeout runs on that thread.
     */
    private Handler handler = new Handler();
    private Runnable timeoutTask = new Runnable() {
        @Override
         public void run() {
            onLoadFailed();
        }
    };

    public RewardVideoAd(int sid) {
        slotId = sid;
    }

    public interface RewardListener {
            void onVideoAdClosed();
            void onRewarded(boolean isSuccess);
            void onShowed();
            void onAdClicked();
            void onVideoAdLoadFailed();
    }

    public boolean isLoading() {
        return state == AdManager.LOADING;
    }

    /**
     * Holds the last value passed to the reward callback; load does not clear it.
     */
    public boolean isRewarded() {
        return rewarded;
    }

    /**
     * The listener is replaced before the loading check, so a call made during a load keeps that
     * load but sends its callbacks to the new listener. An existing ad that is not loading is
     * destroyed before the new one is built.
     */
    public void load(Context context, RewardListener listener) {
        if (slotId == -1) {
            return;
        }

        this.listener = listener;
        if (rewardAd != null) {
            if (isLoading()) {
                Log.e("RewardVideoAd", "isLoading....");
                return;
            }
            destroy();
        }

        rewardAd = new com.cydelor.ad.d.f(context, slotId);
        rewardAd.a(new com.cydelor.ad.d.e() {
            @Override
            public void a(boolean rewarded) {
                RewardVideoAd.this.rewarded = rewarded;
                if (RewardVideoAd.this.listener != null) {
                    RewardVideoAd.this.listener.onRewarded(rewarded);
                }
            }

            @Override
            public void b() {
                if (RewardVideoAd.this.listener != null) {
                    RewardVideoAd.this.listener.onAdClicked();
                }
            }

            @Override
            public void c() {
                if (RewardVideoAd.this.listener != null) {
                    RewardVideoAd.this.listener.onVideoAdClosed();
                }
            }

            // Success cancels the timeout and shows at once, so state passes LOADED and ends as
            // SHOWED within this callback.
            @Override
            public void a() {
                Log.e("RewardVideoAd", "......onVideoAdLoaded ");
                handler.removeCallbacks(timeoutTask);
                state = AdManager.LOADED;
                showAd();
            }

            @Override
            public void a(String msg) {
                Log.e("RewardVideoAd", "......onVideoAdFailedToLoad");
                onLoadFailed();
            }

            @Override
            public void b(String msg) {
                Log.e("RewardVideoAd", "......onVideoAdFailedToShow");
                onLoadFailed();
            }

            @Override
            public void a(com.cydelor.ad.c_2 adError) {
                Log.e("RewardVideoAd", "......onPreLoadError");
                onLoadFailed();
            }
        });
        // LOADING is set before a() so isLoading turns away overlapping load calls; the timeout
        // posted for 60 000 ms fails the load if no result comes first.
        state = AdManager.LOADING;
        rewardAd.a();
        handler.postDelayed(timeoutTask, 60 * 1000);

    }

    /**
     * Shared by the three failure callbacks and the timeout; removing the timeout stops it from
     * reporting a second failure.
     */
    private void onLoadFailed() {
        handler.removeCallbacks(timeoutTask);
        state = AdManager.FAILED;
        if (listener != null) {
            listener.onVideoAdLoadFailed();
        }
    }

    /**
     * Neither state nor rewarded is reset here; because load checks isLoading only while rewardAd
     * is non-null, a load after destroy always starts fresh.
     */
    public void destroy() {
        handler.removeCallbacks(timeoutTask);
        Log.e("RewardVideoAd", "destroy videoAd ");
        if (rewardAd != null) {
            rewardAd.f();
            rewardAd = null;
        }
    }

    public void resume() {
        Log.e("RewardVideoAd", "resume videoAd ");
        if (rewardAd != null) {
            rewardAd.e();
        }
    }

    public void pause() {
        Log.e("RewardVideoAd", "pause videoAd ");
        if (rewardAd != null) {
            rewardAd.d();
        }
    }

    private void showAd() {
        Log.e("RewardVideoAd", "show videoAd " + (rewardAd == null));
        if (rewardAd != null) {
            state = AdManager.SHOWED;
            rewardAd.c();
            if (listener != null) {
                listener.onShowed();
            }
        }
    }

}
