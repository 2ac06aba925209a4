/*
 * Coordinates ad loading and display for numeric slots through one process-wide instance, along
 * two routes. requestAd works from AdManager's own state: loadNativeAd loads when AdManager has no
 * ad for the slot, and reloadAd loads only when the slot is unloaded, expired or flagged for
 * reload. loadAndShow instead keeps static maps of cached ad objects, status codes and source
 * labels, builds a fresh ad through displayAd and later surfaces it with showCachedAd. Both routes
 * stamp the same per-slot load-time key in AppConfig, so isExpired judges either one.
 * LoadStatCallback and ShowStatCallback pass results to the caller before sending StatApi events
 * for certain slots.
 */
package com.melnetor.ads;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.util.SparseArray;

import com.melnetor.selfie.AppConfig;
import com.melnetor.stat.StatApi;
import com.cydelor.common.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class AdRequestManager {

    /**
     * These constants name where a request came from: channelToSource maps START and HOME to
     * "launch", UNLOCK to "unlock" and DESTROY to "destroy", and the stat callbacks switch on them
     * to fill "ads_from".
     */
    public static final String START_CHANNEL = "start_app_channel";
    public static final String HOME_CHANNEL = "start_app_dialog_channel";
    public static final String UNLOCK_CHANNEL = "user_present_channel"; //解锁
    public static final String DESTROY_CHANNEL = "destroy_ad_channel";

    /**
     * Holds the channel of the latest request for slot 246 only; reloadAd and loadNativeAd
     * overwrite it, and until then getStartChannel returns START_CHANNEL.
     */
    private String channel = START_CHANNEL;

    private String logTag = "LanrovoAdSdk";
    //缓存的Ad
    private static ArrayMap<Integer, com.cydelor.ad.b.d> adsBySlot = new ArrayMap<>();
    //广告来源渠道
    private static ArrayMap<Integer, String> channelBySlot = new ArrayMap<>();
    //广告的加载状态 (1:已释放 2:加载中 4:加载成功 8:加载失败 16:已展示)
    private static SparseArray<Integer> statusBySlot = new SparseArray<>();

    /**
     * Lazy holder: the JVM creates the instance the first time getInstance touches this class, and
     * class initialisation guarantees the creation happens once.
     */
    private static class InstanceHolder {
        static AdRequestManager instance = new AdRequestManager();
    }

    public static AdRequestManager getInstance() {
        return InstanceHolder.instance;
    }

    public interface LoadCallback {
        void onLoadSuccess();
        void onLoadFailed();
    }



    /**
     * Mirrors reloadAd's decision without acting on it: true unless AdManager reports the slot
     * loading, or the slot is loaded, not past isExpired and not flagged by needsReload. For
     * example, a slot loaded a moment ago with no reload flag gives false, and the same slot after
     * expiry gives true.
     */
    public boolean shouldLoad(int slotId) {
        Log.d(logTag, "----check need load--- " + slotId);
        //加载中不在load
        if (AdManager.isLoading(slotId)) {
            Log.d(logTag, "----check need load loading--- " + slotId);
            return false;
        }
        //加载过了，还没有过期，不需要load
        boolean isLoaded = AdManager.isLoaded(slotId);
        boolean isTimeOut = isExpired(slotId);
        if (isLoaded && !isTimeOut && !AdManager.needsReload(slotId)) {
            Log.d(logTag, "----check need load not loaded--- " + slotId);
            return false;
        }
        Log.d(logTag, "----check need load --- " + slotId);
        return true;
    }

    /**
     * Used when AdManager already holds an ad for the slot; returns whether a new load began. It
     * does nothing while the slot is loading, and otherwise releases the old ad in AdManager
     * before loading again.
     */
    private boolean reloadAd(int slotId, String channel, AdManager.LoadListener loadListener) {
        boolean isLoading = AdManager.isLoading(slotId);
        Log.e(logTag, slotId + " is Loading:" + isLoading);
        if (isLoading)
            return false;
        boolean needLoad;
        boolean isLoaded = AdManager.isLoaded(slotId);
        boolean isTimeOut = isExpired(slotId);
        boolean isFailed = AdManager.isLoadFailed(slotId);
        boolean needsReload = AdManager.needsReload(slotId);
        //1小时失效
        boolean isPushLoad = isLoaded && isTimeOut;
        Log.e(logTag, "isLoaded:" + isLoaded + " time:" + isTimeOut + " fail:" + isFailed);
        // Example: loaded, not expired and needsReload false gives needLoad false, so nothing is
        // stamped, released or reported.
        needLoad = !isLoaded || isTimeOut || (needsReload);
        if (needLoad) {
            Log.d(logTag, "reloadAd:" + slotId);
            // Stamping before the load restarts the expiry window, so isExpired measures the
            // slot's age from this request.
            AppConfig.getInstance().putLong("key_app_load_ad_time_" + slotId, System.currentTimeMillis());
            AdManager.releaseAd(slotId);
            AdManager.loadAd(AppConfig.getInstance().context, slotId, loadListener);
            AdManager.setAdSource(slotId, channelToSource(channel));
            // Only slot 246 records the channel and sends the request event. The reason is
            // "time_load_reason" when an already loaded ad had expired, "not_load_reason" when the
            // previous load failed, and absent otherwise, such as when needsReload alone caused
            // the load or the slot was neither loaded nor failed.
            if (246 == slotId) {
                this.channel = channel;
                Map<String, String> params = new HashMap<>(2);
                params.put("request_channel", channel);
                if (isPushLoad) {//定时请求
                    params.put("request_reason", "time_load_reason");
                } else if (isFailed) {
                    params.put("request_reason", "not_load_reason");
                }
                StatApi.onEvent(AppConfig.getInstance().context, "request_splash_native_ad", params);
            }
        }
        return needLoad;
    }

    /**
     * Used when AdManager has no ad for the slot: it loads unless the slot is already loading,
     * with no release or expiry check, and for slot 246 always reports "not_load_reason".
     */
    private void loadNativeAd(int slotId, String channel, AdManager.LoadListener loadListener) {
        Log.d(logTag, slotId + " loadNativeAd");
        if (AdManager.isLoading(slotId)) {
            Log.d(logTag, slotId + " Native Ad Loading");
        } else {
            Log.d(logTag, "loadNativeAd:" + slotId);
            // Stamped as in reloadAd, so isExpired counts from this request.
            AppConfig.getInstance().putLong("key_app_load_ad_time_" + slotId, System.currentTimeMillis());
            AdManager.loadAd(AppConfig.getInstance().context, slotId, loadListener);
            AdManager.setAdSource(slotId, channelToSource(channel));
            if (246 == slotId) {
                this.channel = channel;
                Map<String, String> params = new HashMap<>(1);
                params.put("request_channel", channel);
                params.put("request_reason", "not_load_reason");
                StatApi.onEvent(AppConfig.getInstance().context, "request_splash_native_ad", params);
            }
        }
    }

    public void loadAdWithListener(int slotId, com.cydelor.ad.nativead.i nativeAd, AdManager.AdListener listener) {
        AdManager.loadAdWithListener(slotId, nativeAd, listener);
    }

    /**
     * Handles a slot that already has a cached object. Nothing happens while it is loading. It
     * rebuilds when the stored status is missing, not LOADED, or expired; a fresh LOADED ad is
     * left untouched for showCachedAd to display. Since showCachedAd sets SHOWED and zeroes the
     * load time, a shown ad is rebuilt on the next call.
     */
    private void showAd(Context context, final int slotId, String channel, final LoadCallback callback) {
        if (isLoading(slotId)) {
            return;
        }
        boolean invalidate;
        //没有加载过，对于过期的，统一不展示，加载后展示
        boolean outTime = isExpired(slotId);
        Log.e(logTag, "LOADING:2 LOADSUCCESS:4 LOADFAIL:8 SHOWED:16 outTime:" + outTime + " status:" + statusBySlot.get(slotId) + " id:" + slotId);
        if (statusBySlot.get(slotId) == null || statusBySlot.get(slotId) != AdManager.LOADED || outTime) {
            invalidate = true;
        } else {
            invalidate = false;
        }

        if (invalidate) {
            // The old object gets its e() call and its status becomes 1 before displayAd puts a
            // new object in its place.
            releaseAd(slotId);
            displayAd(context, slotId, channel, callback);
        }
    }

    /**
     * Starts a new ad object for the slot in the local maps. It proceeds only when the object
     * returned by com.cydelor.ad.e.a().b() is null or its b(context, slotId) returns true;
     * otherwise it only logs.
     */
    private void displayAd(Context context, final int slotId, String channel, final LoadCallback callback) {
        if (com.cydelor.ad.e.a().b() == null || com.cydelor.ad.e.a().b().b(context, slotId)) {
            // LOADING is written before the object starts, so a result callback that fires during
            // a() sets LOADED or FAILED afterwards instead of being overwritten; it also makes
            // showAd turn away repeat calls while the load runs.
            statusBySlot.put(slotId, AdManager.LOADING);
            adsBySlot.put(slotId, createAd(context, slotId, channel, callback));
            AppConfig.getInstance().putLong("key_app_load_ad_time_" + slotId, System.currentTimeMillis());
            // The map keeps the converted source label, so getSlotChannel returns "launch",
            // "unlock", "destroy" or "" rather than a channel constant.
            channelBySlot.put(slotId, channelToSource(channel));
            // a() runs last, after the object, status, stamp and label are all stored for this
            // slot.
            adsBySlot.get(slotId).a();
        } else {
            Log.e(logTag, "slotId" + slotId + " showPeriod invalide");
        }
    }

    public String getSlotChannel(int slotId) {
        return channelBySlot.get(slotId);
    }

    /**
     * These four status checks give false for a slot with no recorded status, so an unknown slot
     * is neither loading, loaded, failed nor shown.
     */
    public boolean isLoading(int slotId) {
        Integer status = statusBySlot.get(slotId);
        return status != null && status == AdManager.LOADING;
    }

    public boolean isLoaded(int slotId) {
        Integer status = statusBySlot.get(slotId);
        return status != null && status == AdManager.LOADED;
    }

    public boolean isLoadFailed(int slotId) {
        Integer status = statusBySlot.get(slotId);
        return status != null && status == AdManager.FAILED;
    }

    public boolean isShowed(int slotId) {
        Integer status = statusBySlot.get(slotId);
        return status != null && status == AdManager.SHOWED;
    }

    /**
     * True while the slot has a cached object; releaseAd removes it, and loadAndShow uses this to
     * choose between displayAd and showAd.
     */
    private boolean hasAd(int slotId) {
        return adsBySlot.containsKey(slotId);
    }

    /**
     * 展示已经加载好的广告
     */
    public void showCachedAd(int slotId) {
        // Shows only a cached ad whose status is LOADED and whose d() check passes. Zeroing the
        // stored load time makes isExpired true from then on, and SHOWED makes showAd rebuild the
        // slot on its next call. Exceptions thrown inside are printed and swallowed.
        if (adsBySlot.containsKey(slotId) && adsBySlot.get(slotId).d() && statusBySlot.get(slotId) == AdManager.LOADED) {
            try {
                AppConfig.getInstance().putLong("key_app_load_ad_time_" + slotId, 0L);
                statusBySlot.put(slotId, AdManager.SHOWED);
                adsBySlot.get(slotId).c();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 创建广告
     */
    private com.cydelor.ad.b.d createAd(final Context context, final int slotId, final String channel, final LoadCallback callback) {
        // Builds the slot's ad object with a listener that writes each result into statusBySlot
        // and then calls the callback, if there is one; both failure overloads record FAILED. When
        // the listener's d() fires, loadAndShow runs again for the same slot under DESTROY_CHANNEL
        // with no callback.
        final com.cydelor.ad.b.d ad = new com.cydelor.ad.b.d(context, slotId);
        ad.a(new com.cydelor.ad.b.c() {
            @Override
            public void a() {
                statusBySlot.put(slotId, AdManager.LOADED);
                if (callback != null) {
                    callback.onLoadSuccess();
                }
            }

            @Override
            public void a(String message) {
                statusBySlot.put(slotId, AdManager.FAILED);
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }

            @Override
            public void a(com.cydelor.ad.c_2 adError) {
                statusBySlot.put(slotId, AdManager.FAILED);
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }

            @Override
            public void b() {
            }

            @Override
            public void c() {
            }

            @Override
            public void d() {
                loadAndShow(context, slotId, AdRequestManager.DESTROY_CHANNEL, null);
            }

            @Override
            public void e() {
            }
        });
        return ad;
    }


    /**
     * 释放广告资源
     */
    private void releaseAd(int slotId) {
        // A slot with no cached object is left as it is. Otherwise the object's e() is called, it
        // is removed, and the status becomes 1, which the statusBySlot comment lists as released.
        if (adsBySlot.containsKey(slotId)) {
            adsBySlot.get(slotId).e();
            adsBySlot.remove(slotId);
            statusBySlot.put(slotId, 1);
        }
    }

    /**
     * 缓存的广告是否过期（1小时）
     */
    private boolean isExpired(int slotId) {
        // A slot never stamped reads 0L, so its age equals the current time in milliseconds and it
        // counts as expired. Example: stamped at 1 000 000 and checked at 1 500 000, the age is
        // 500 000 ms, and it is expired only if EXPIRY_MS is 500 000 or less.
        long loadTime = AppConfig.getInstance().getLong("key_app_load_ad_time_" + slotId, 0L);
        return System.currentTimeMillis() - loadTime >= AdManager.EXPIRY_MS;
    }

    public void requestAd(int slotId, String channel, AdManager.LoadListener loadListener) {
        // Nothing is requested while no network is connected.
        if (!NetworkUtils.isNetworkAvailable(AppConfig.getInstance().context)) {
            return;
        }
        // AdManager.hasAd picks the path: with no ad there, loadNativeAd loads unconditionally;
        // with an existing ad, reloadAd loads only when it is unloaded, expired or flagged. Both
        // wrap the listener in LoadStatCallback so stats follow the caller's callback.
        boolean shouldReload = AdManager.hasAd(slotId);
        if (!shouldReload) {
            AdRequestManager.getInstance().loadNativeAd(slotId, channel, new LoadStatCallback(slotId, channel, loadListener));
        } else {
            AdRequestManager.getInstance().reloadAd(slotId, channel, new LoadStatCallback(slotId, channel, loadListener));
        }
    }

    public void loadAndShow(Context context, int slotId, String channel, LoadCallback callback) {
        // When this early return is taken, the caller's callback is never called.
        if (!NetworkUtils.isNetworkAvailable(AppConfig.getInstance().context)) {
            return;
        }
        // Without a cached object displayAd builds one at once; with one, showAd decides whether
        // to rebuild it.
        if (!AdRequestManager.getInstance().hasAd(slotId)) {
            AdRequestManager.getInstance().displayAd(context, slotId, channel, new ShowStatCallback(slotId, channel, callback));
        } else {
            AdRequestManager.getInstance().showAd(context, slotId, channel, new ShowStatCallback(slotId, channel, callback));
        }
    }

    /**
     * Calls the caller's callback first, then sends a stat event for slot 545 only. HOME_CHANNEL
     * has no case here, so for that channel the event goes out with empty params.
     */
    private static class ShowStatCallback implements LoadCallback {
        int slotId;
        String channel;
        LoadCallback callback;

        public ShowStatCallback(int slotId, String channel, LoadCallback callback) {
            this.slotId = slotId;
            this.channel = channel;
            this.callback = callback;
        }

        @Override
        public void onLoadSuccess() {
            if (callback != null) {
                callback.onLoadSuccess();
            }
            Map<String, String> params = new HashMap<>(1);
            switch (channel) {
                case AdRequestManager.START_CHANNEL:
                    params.put("ads_from", "launch");
                    break;
                case AdRequestManager.UNLOCK_CHANNEL:
                    params.put("ads_from", "unlock");
                    break;
                case AdRequestManager.DESTROY_CHANNEL:
                    params.put("ads_from", "destroy");
                    break;
            }
            if (slotId == 545) {
                StatApi.onEvent(AppConfig.getInstance().context, "BM_launch_ad_loaded", params);
            }
        }

        @Override
        public void onLoadFailed() {
            if (callback != null) {
                callback.onLoadFailed();
            }
            Map<String, String> params = new HashMap<>(1);
            switch (channel) {
                case AdRequestManager.START_CHANNEL:
                    params.put("ads_from", "launch");
                    break;
                case AdRequestManager.UNLOCK_CHANNEL:
                    params.put("ads_from", "unlock");
                    break;
                case AdRequestManager.DESTROY_CHANNEL:
                    params.put("ads_from", "destroy");
                    break;
            }
            if (slotId == 545) {
                StatApi.onEvent(AppConfig.getInstance().context, "BM_launch_ad_loadFail", params);
            }
        }
    }

    /**
     * Wraps the LoadListener and sends stats only for slots 115 and 246. HOME_CHANNEL counts as
     * "launch" here. The channel must not be null, for the same reason.
     */
    private static class LoadStatCallback implements AdManager.LoadListener {
        int slotId;
        String channel;
        AdManager.LoadListener callback;

        public LoadStatCallback(int slotId, String channel, AdManager.LoadListener callback) {
            this.slotId = slotId;
            this.channel = channel;
            this.callback = callback;
        }

        @Override
        public void onAdLoaded() {
            if (callback != null) {
                callback.onAdLoaded();
            }
            Map<String, String> params = new HashMap<>(1);
            switch (channel) {
                case AdRequestManager.START_CHANNEL:
                case AdRequestManager.HOME_CHANNEL:
                    params.put("ads_from", "launch");
                    break;
                case AdRequestManager.UNLOCK_CHANNEL:
                    params.put("ads_from", "unlock");
                    break;
                case AdRequestManager.DESTROY_CHANNEL:
                    params.put("ads_from", "destroy");
                    break;
            }
            // Any other slot sends nothing, though the caller's listener has already been called.
            switch (slotId) {
                case 115:
                    StatApi.onEvent(AppConfig.getInstance().context, "BM_homepage_ad_loaded", params);
                    break;
                case 246:
                    StatApi.onEvent(AppConfig.getInstance().context, "BM_launch_ad_loaded", params);
                    break;
            }
        }

        @Override
        public void onAdLoadFailed() {
            if (callback != null) {
                callback.onAdLoadFailed();
            }
            Map<String, String> params = new HashMap<>(1);
            switch (channel) {
                case AdRequestManager.START_CHANNEL:
                case AdRequestManager.HOME_CHANNEL:
                    params.put("ads_from", "launch");
                    break;
                case AdRequestManager.UNLOCK_CHANNEL:
                    params.put("ads_from", "unlock");
                    break;
                case AdRequestManager.DESTROY_CHANNEL:
                    params.put("ads_from", "destroy");
                    break;
            }
            switch (slotId) {
                case 115:
                    StatApi.onEvent(AppConfig.getInstance().context, "BM_homepage_ad_loadFail", params);
                    break;
                case 246:
                    StatApi.onEvent(AppConfig.getInstance().context, "BM_launch_ad_loadFail", params);
                    break;
            }
        }
    }

    /**
     * Always requests homepage slot 115 through requestAd. If the e(545) check on
     * com.cydelor.ad.e.a() returns false, slot 545's local status is reported and loadAndShow runs
     * for it; otherwise slot 246 is reported and requested, but only when needLoad is true.
     */
    public void preloadSplash(String channel, boolean needLoad) {
        //加载主页广告
        requestAd(115, channel, null);
        if (!com.cydelor.ad.e.a().e(545)) {
            reportLaunchAdStatus(545);
            AdRequestManager.getInstance().loadAndShow(AppConfig.getInstance().context, 545, channel, null);
        } else if (needLoad){
            reportAdStatus(246);
            requestAd(246, channel, null);
        }
    }

    /**
     * Always sends "splash_ad_status" for slot 246 from AdManager's state. A loaded but expired ad
     * reports "time_out" before "loaded" is considered, and a failed or unknown slot reports
     * "not_loaded".
     */
    public void reportSplashAdStatus() {
        Map<String, String> params = new HashMap<>(1);
        if (AdManager.isLoading(246)) {
            params.put("status", "loading");
        } else {
            boolean isLoaded = AdManager.isLoaded(246);
            boolean isTimeOut = isExpired(246);

            //1小时失效
            if (isLoaded && isTimeOut) {
                params.put("status", "time_out");
            } else if (isLoaded) {
                params.put("status", "loaded");
            } else {
                params.put("status", "not_loaded");
            }
        }
        StatApi.onEvent(AppConfig.getInstance().context, "splash_ad_status", params);
    }

    /**
     * Reads AdManager's state. A slot that is neither loading, loaded nor failed returns early
     * with no event, and only slot 246 sends "BM_ad_status_before_launch".
     */
    public void reportAdStatus(int slotId) {
        Map<String, String> params = new HashMap<>(1);
        if (AdManager.isLoading(slotId)) {
            params.put("ads_status", "loading");
        } else {
            boolean isLoaded = AdManager.isLoaded(slotId);
            boolean isFailed = AdManager.isLoadFailed(slotId);
            if (isLoaded)
                params.put("ads_status", "loaded");
            else if (isFailed) {
                params.put("ads_status", "loadFail");
            } else {
                return;
            }
        }
        switch (slotId) {
            case 246:
                StatApi.onEvent(AppConfig.getInstance().context, "BM_ad_status_before_launch", params);
                break;
        }

    }

    /**
     * A null or unrecognised channel yields "".
     */
    public String channelToSource(String channel) {
        if (channel != null) {
            switch (channel) {
                case HOME_CHANNEL:
                case START_CHANNEL:
                    return "launch";
                case UNLOCK_CHANNEL:
                    return "unlock";
                case DESTROY_CHANNEL:
                    return "destroy";
            }
        }
        return "";
    }

    /**
     * Same shape as reportAdStatus, but it reads this class's local status map and sends the same
     * event name for slot 545 only.
     */
    public void reportLaunchAdStatus(int slotId) {
        Map<String, String> params = new HashMap<>(1);
        boolean isLoading = getInstance().isLoading(slotId);
        if (isLoading) {
            params.put("ads_status", "loading");
        } else {
            boolean isLoaded = getInstance().isLoaded(slotId);
            boolean isFailed = getInstance().isLoadFailed(slotId);
            boolean isShowed = getInstance().isShowed(slotId);
            // A shown ad, which showCachedAd moved from LOADED to SHOWED, still reports "loaded".
            if (isLoaded || isShowed)
                params.put("ads_status", "loaded");
            else if (isFailed) {
                params.put("ads_status", "loadFail");
            } else {
                return;
            }
        }
        switch (slotId) {
            case 545:
                StatApi.onEvent(AppConfig.getInstance().context, "BM_ad_status_before_launch", params);
                break;
        }


    }


    /**
     * Returns the channel of the latest slot-246 request, which need not be START_CHANNEL.
     */
    public String getStartChannel() {
        return channel;
    }
}
