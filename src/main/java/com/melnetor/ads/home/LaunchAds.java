/*
 * Launch-screen ad, created by BaseAd.Builder when useBanner is false. onLoad inflates the launch
 * view only when the network is available, wires its skip text and starts a three-second countdown
 * whose ticks run on the handler. onShow requests slot 545 and shows the cached ad no sooner than
 * one second after the object was created. isLoaded reports finished, which is set when the user
 * skips or the countdown reaches zero, and the paused flag from BaseAd blocks any show.
 */
package com.melnetor.ads.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.ViewStubCompat;
import android.view.View;
import android.widget.TextView;

import com.melnetor.ads.AdRequestManager;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.stat.StatApi;
import com.cydelor.ad.interstitial.AdLoader;
import com.cydelor.common.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页广告页面
 */
public class LaunchAds extends BaseAd {

    protected AdLoader interstitialAd = null;
    private ViewStubCompat launchStub;

    private View launchView = null;
    private TextView skipText;
    private Timer countdownTimer = null;
    private TimerTask countdownTask = null;

    /**
     * Decremented once per tick on the handler's thread; skip runs when it reaches exactly zero.
     */
    private int remainingSeconds = 3;
    private boolean finished = false;

    public LaunchAds(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onLoad() {
        // The stub must be in the activity's layout, and its layout resource is set before inflate
        // because inflate uses it.
        launchStub = activity.findViewById(R.id.vsc_home_page_ads_launch_view);
        launchStub.setLayoutResource(R.layout.main_launch_view);

        if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            launchView =launchStub.inflate();
            // An empty click listener makes the launch view clickable, so taps on it stop there
            // instead of reaching the views beneath.
            launchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            skipText=launchView.findViewById(R.id.tv_ad_skip);
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skip();
                }
            });
            startCountdown();
            trackLaunch(true);
        }
        else {
            trackLaunch(false);
        }
    }

    @Override
    public void onShow(){
        AdRequestManager.getInstance().reportLaunchAdStatus(545);
        AdRequestManager.getInstance().loadAndShow(activity, 545, AdRequestManager.START_CHANNEL, new AdRequestManager.LoadCallback() {
            @Override
            public void onLoadSuccess() {
                // The ad is held back until one second after creation: a load that succeeds at 300
                // ms is posted with a 700 ms delay, and one at 1500 ms is shown at once.
                long aftermillsec = System.currentTimeMillis() - createTime;
                //距创建已超过1秒则直接展示，否则延时到1秒后再展示
                if (aftermillsec >= 1000) {
                    showAdIfAllowed();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAdIfAllowed();
                        }
                    }, 1000 - aftermillsec);
                }
                // The launch date is recorded on every successful load, whether or not the show is
                // allowed.
                saveLaunchDate();
            }

            @Override
            public void onLoadFailed() {

            }
        });

        // Also asks for the cached ad straight away, independent of the load callback and its
        // one-second wait.
        showAdIfAllowed();
    }

    /**
     * Both checks are read when the call runs, so a delayed show that fires while paused is
     * dropped, and resume does not try again.
     */
    private void showAdIfAllowed() {
        if (AppConfig.getInstance().isAvailable()) {
            return;
        }

        if (paused) {
            return;
        }

        AdRequestManager.getInstance().showCachedAd(545);
    }

    @Override
    public void resume() {
        super.resume();

        // On resume, a load still in progress is logged together with the slot's channel.
        if (AdRequestManager.getInstance().isLoading(545)) {
            HashMap<String, String> params = new HashMap<>(1);
            params.put("ads_from", AdRequestManager.getInstance().getSlotChannel(545));
            StatApi.onEvent(AppConfig.getInstance().context, "BM_launch_ad_loading", params);
        }
    }

    @Override
    public boolean isLoaded() {
        return finished;
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Stopping the countdown first prevents more ticks; the method can run more than once without
     * harm.
     */
    private void skip() {
        stopCountdown();
        finished = true;
        if (launchView != null) {
            launchView.setVisibility(View.GONE);
        }
    }

    /**
     * The first tick comes after 1000 ms and then one every 1000 ms, so starting from 3 the ad is
     * skipped at about three seconds. The Timer thread only posts to the handler, which is where
     * the counter changes.
     */
    private void startCountdown(){
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }

        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            remainingSeconds--;
                            if (remainingSeconds == 0) {
                                skip();
                            }
                        }
                    });
                }
            };
        }

        // Timer.schedule throws if this task is already scheduled, so a second call needs
        // stopCountdown in between.
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    private void stopCountdown() {
        if (countdownTimer != null) {
            // Cancelling the Timer discards its pending runs, and nulling both fields lets a later
            // startCountdown create fresh ones.
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }
}
