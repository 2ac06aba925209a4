package com.melnetor.ads.home;

import android.app.Activity;
import android.os.Handler;

import com.melnetor.ads.AdManager;
import com.melnetor.selfie.AppConfig;
import com.melnetor.stat.StatApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for launch-screen ads, where subclasses override onLoad and onShow. pause and resume only
 * set flags; resume clears the paused one.
 */
public class BaseAd {

    protected boolean resumed = false;
    protected boolean paused = false;
    protected Activity activity;
    protected Handler handler;

    /**
     * Lets subclasses measure time since creation. LaunchAds uses it to hold the ad until 1s has
     * passed.
     */
    protected final long createTime = System.currentTimeMillis();
    protected AdManager.LoadListener loadListener;

    public BaseAd(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void onLoad() {

    }

    public void onShow() {

    }

    public boolean isLoaded() {
        return false;
    }

    public void onDestroy() {

    }

    public void onStop() {
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        resumed = true;
        paused = false;
    }

    /**
     * BM_launch is always sent with network_status; BM_launch_networkOn is sent only when online.
     */
    protected void trackLaunch(boolean networkAvailble){
        Map<String, String> value = new HashMap<>();
        if (networkAvailble) {
            value.put("network_status", "on");
            StatApi.onEvent(AppConfig.getInstance().context, "BM_launch_networkOn");
        }
        else {
            value.put("network_status", "off");
        }
        StatApi.onEvent(AppConfig.getInstance().context, "BM_launch", value);
    }

    protected void saveLaunchDate() {
        // 记录启动日期：年-月-日
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatted in the device's default time zone, zero-padded.
        String date = sdf.format(new Date());
        AppConfig.getInstance().markMainAd(date);
    }

    public static class Builder {
        Activity activity = null;
        Handler handler = null;
        boolean useBanner = true;
        AdManager.LoadListener loadListener;

        public Builder setActivity(Activity activity, boolean useBanner) {
            this.activity = activity;
            this.useBanner = useBanner;
            return this;
        }

        public Builder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public Builder setLoadListener(AdManager.LoadListener loadListener) {
            this.loadListener = loadListener;
            return this;
        }

        /**
         * useBanner defaults to true, which gives a SplashAdView. The load listener is set only when
         * set. onLoad runs before onShow, so the returned ad has already started loading. activity
         * and handler stay null unless their setters were called.
         */
        public BaseAd build() {
            BaseAd baseAd;
            if (useBanner) {
                baseAd = new SplashAdView(activity, handler);
            }
            else {
                baseAd = new LaunchAds(activity, handler);
            }
            if (loadListener != null) {
                baseAd.loadListener = loadListener;
            }

            baseAd.onLoad();
            baseAd.onShow();
            return baseAd;
        }
    }
}
