/*
 * Application class that loads native libraries when the class loads, then in onCreate initializes
 * routing, analytics, configuration, editing, ad, push and resource libraries in a fixed order.
 * Some setup is queued on AppExecutor, so it can finish after onCreate returns. The process name
 * is read before super.onCreate and decides whether the main-process-only block runs: challenge
 * events bridged to StatApi, push action handling, EventBus registration and a delayed keep-alive
 * start. Once registered, onEvent reacts to string actions by preloading a splash ad gated by
 * isSplashNativeAdSwitch or by sending a keep-alive signal.
 */
package com.melnetor.selfie;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.AppExecutor;
import com.melnetor.LibraryInitializer;
import com.melnetor.ads.AdConfig;
import com.melnetor.ads.AdRequestManager;
import com.melnetor.app.AppInitializer;
import com.melnetor.clean.CleanManager;
import com.melnetor.selfie.common.AttachHelper;
import com.melnetor.selfie.config.SelfieConfig;
import com.melnetor.selfie.download.DownloadManager;
import com.melnetor.selfie.push.PushActionHandler;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.setting.feedback.FeedbackHelper;
import com.melnetor.selfie.startup.StartupHelper;
import com.melnetor.stat.StatApi;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.DeviceUtils;
import com.melnetor.util.MainProcessUtil;
import com.melnetor.util.PreferenceUtil;
import com.melnetor.util.ResourceLoader;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.lanrovo.old.detect.OldDetectHelper;
import com.lanrovo.old.factory.OldDetectFactory;
import com.lanrovo.render.engine.EngineLoader;
import com.lanrovo.render.engine.filter.FilterRepository;
import com.cydelor.ad.AdSdk;
import com.cydelor.advanceditor.editbase.EditorSdk;
import com.cydelor.advanceditor.photoedit.PhotoEditSdk;
import com.cydelor.advanceeditor.AdvanceEditorListener;
import com.cydelor.beautyedit.BeautyEditSdk;
import com.cydelor.challenge.ChallengeHelper;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.push.ChallengePushHelper;
import com.cydelor.challenge.utils.EventUtil;
import com.cydelor.common.eventcollector.EventCollector;
import com.cydelor.common.push.pushCore.FireBaseAction;
import com.cydelor.common.push.pushCore.PushManager;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.abstractor.MediaBridgeFactory;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.util.BZResourceParserUtil;
import com.cydelor.service.config.RemoteConfig;
import com.cydelor.shop.extension.model.ShopResourceProvider;
import com.cydelor.shop.extension.model.ShopResourceUtil;
import com.cydelor.sticker.manager.StickerManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Application Main entrance
 */
public class MainApplication extends MultiDexApplication {
    public final static String TAG = "MainApplication";

    static {
        // The static block runs once when the class is loaded, before attachBaseContext;
        // System.loadLibrary throws UnsatisfiedLinkError if a library cannot be loaded, which
        // stops the process from starting.
        System.loadLibrary("facebeautify_4");
        System.loadLibrary("FacialOutline");
        System.loadLibrary("makeupengine");
        System.loadLibrary("tsutils");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super.attachBaseContext so the base context is already in place when
        // AttachHelper uses this application.
        AttachHelper.attach(this);
    }

    @Override
    public void onCreate() {
        // AppInitializer and the router setup run before super.onCreate(), which is called only
        // further down.
        AppInitializer.init(this);

        // 初始化路由
        Router.enableLog(false);
        Router.init(getApplicationContext());
        ShopResourceUtil.init(getApplicationContext());
        Router.addModuleName("challenge", "editor");

        // Queued on AppExecutor, so StatApi and FeedbackHelper may not be ready yet when the lines
        // below run.
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StatApi.init(getApplicationContext());
                StatApi.setDebugMode(AppConfig.debug);
                FeedbackHelper.init(getApplicationContext());
            }
        });

        // On Android a process's default name equals the package name, so the comparison below
        // detects the main process; a null result counts as not main.
        String processName = getCurProcessName(getApplicationContext());
        super.onCreate();
        LogUtils.setDebug(false);
        AppConfig.debug = false;
        SelfieConfig.init(this);
        AppConfig.init(this);
        AppConfig.getInstance().context = getApplicationContext();
        FacebookSdk.sdkInitialize(getApplicationContext());
        // From here on, every activity lifecycle event goes through ActivityPerfTracker for
        // StatApi calls and frame traces.
        registerActivityLifecycleCallbacks(new ActivityPerfTracker());

        LibraryInitializer.init(getApplicationContext(), false);
        EngineLoader.init(getApplicationContext(), false);
        // init AdvanceEdit sdk
        initAdvanceEditSDK();

        // Any other process, or a null name, skips this block and only runs the setup that follows
        // it.
        if (processName != null && processName.equals(getPackageName())) {
            MainProcessUtil.init(getApplicationContext());
            Log.d("info", " onCreate start init processName" + processName + "packagename = " + getPackageName());
            AppContextHolder.getInstance().context = getApplicationContext();

            AppExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FilterRepository.init(getApplicationContext());
                    PreferenceUtil.init(getApplicationContext(), "sFUstampKe");
                }
            });

            // challenge sdk init
            ChallengeHelper.init(this, new EventUtil.EventListener() {
                @Override
                public void onEvent(String event) {
                    StatApi.onEvent(getApplicationContext(), event);
                }

                @Override
                public void onEvent(String event, String attrName, String attrValue) {
                    // A single attribute pair is wrapped in a one-entry map so it reaches the same
                    // StatApi.onEvent overload as the map form.
                    Map<String, String> attrs = new HashMap<String, String>();
                    attrs.put(attrName, attrValue);
                    StatApi.onEvent(getApplicationContext(), event, attrs);
                }

                @Override
                public void onEvent(String event, Map<String, String> attrs) {
                    StatApi.onEvent(getApplicationContext(), event, attrs);
                }

                @Override
                public void setUserProperty(String name, String property) {
                    StatApi.setUserProperty(getApplicationContext(), name, property);
                }

                @Override
                public void onEvent(String tag, int id, String msg) {
                    // nothing
                }
            });

            FireBaseAction.getInstance().addHandler(new PushActionHandler());
            // Registering only here means onEvent below receives posted strings in the main
            // process alone.
            EventBus.getDefault().register(this);
            // The Handler binds to the main thread's looper because onCreate runs there; the
            // keep-alive start is delayed by 15000 ms, that is 15 seconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    com.plugin.alive.KeepAliveManager.getInstance(getApplicationContext()).start();
                }
            }, 15000);
        }

        // From here on the setup runs in every process, main or not.
        ResourceLoader.getInstance(getApplicationContext()).load();
        DeviceUtils.init(getApplicationContext());
        AdConfig.setDebug(false);
        StickerManager.getInstance().init(this);
        DownloadManager.getInstance().init(getApplicationContext());
        UserManager.getInstance().init(getApplicationContext());
        FirebaseApp.initializeApp(getApplicationContext());
        // The string concatenation gives "com.melnetor.selfie.MainActivity".
        PushManager.init(getApplicationContext(), "com.melnetor.selfie" + ".MainActivity", R.mipmap.ic_launcher);
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ChallengePushHelper.init(getApplicationContext(), R.mipmap.ic_launcher);
            }
        });
        BZParticleUtil.init(getApplicationContext(), false);
        BZResourceParserUtil.init(getApplicationContext());
        CleanManager.getInstance().init(this);
        StartupHelper.init(this);
        MediaBridgeFactory.initDetect(OldDetectFactory.class, OldDetectHelper.class);
    }

    /**
     * Delivered on the main thread for any String posted to the default EventBus; actions other
     * than the two below are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String action) {
        if ("user_present_event_bus".equals(action)) {
            // Example: for user_present_event_bus with the remote switch at 1 and ad 246 not
            // failed, preloadSplash is called with true.
            boolean mainActSplashAd = isSplashNativeAdSwitch();
            AdRequestManager.getInstance().preloadSplash("user_present_channel", mainActSplashAd);
            EventCollector.onEvent(this, "receiver_user_present");
        } else if ("event_bus_send_active_h".equals(action)) {
            com.plugin.alive.KeepAliveManager.getInstance(this).sendActive();
        }

    }

    public boolean isSplashNativeAdSwitch() {
        // The remote value defaults to "0" and is trimmed, so " 1 " counts as on; a non-numeric
        // value makes Integer.valueOf throw NumberFormatException.
        String switchText = RemoteConfig.getInstance().getString("ss_mainact_splash_native_ad_switch_246", "0").trim();
        int splashSwitch = Integer.valueOf(switchText).intValue();
        // True only when the switch equals 1 and AdSdk reports no load failure for 246; a switch
        // of 0 or 2, or a failed load, gives false.
        return splashSwitch == 1 && !AdSdk.getInstance().isLoadFailed(246);
    }

    /**
     * The result is null when the service or the process list is unavailable, or when no entry has
     * this pid.
     */
    String getCurProcessName(Context context) {
        // The name is found by matching this process's pid against the running app processes.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 初始化编辑SDK
     */
    private void initAdvanceEditSDK() {
        // 初始化高级编辑SDK
        EditorSdk.getInstance().init(getApplicationContext())
                .setPackageName("photo.editor.filter.camera")
                .setDebug(false)
                .setItemWidth(DensityUtil.dp2px(getApplicationContext(), 140.0F))
                .setItemHeight(DensityUtil.dp2px(getApplicationContext(), 86.0F))
                .setListener(new AdvanceEditorListener());
        //初始化图片编辑SDK
        PhotoEditSdk.getInstance().getConfig()
                .setResourceProvider(ShopResourceProvider.getInstance());
        //初始化美颜编辑SDK
        BeautyEditSdk.getInstance().init(getApplicationContext());
    }
}
