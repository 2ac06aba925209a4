/*
 * Shows the native ad for slot 246 as an overlay on the launch screen. onLoad inflates the overlay
 * from a stub, wires skip and, when online, starts a two-second countdown that closes it. onShow
 * relies on the adLayout that onLoad sets: it requests the ad when needed, checks the show-period
 * rule, sizes the image area and binds the ad. On load the countdown stops and the content is
 * revealed no sooner than one second after createTime; a blurred copy of the cover image then
 * replaces the skin layer. Skip, the countdown, resume, stop and a failed period check all close
 * the overlay through dismissAd, which notifies the handler, marks it dismissed and asks for a
 * fresh ad.
 */
package com.melnetor.ads.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.ViewStubCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.ads.AdManager;
import com.melnetor.ads.AdRequestManager;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.stat.StatApi;
import com.AppExecutor;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.nativead.NativeAd;
import com.cydelor.common.utils.DimenUtil;
import com.cydelor.common.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Native ad shown over the launch screen, closed by the skip button or a countdown.
 */
public class SplashAdView extends BaseAd {
    private View adView;
    private ViewStubCompat adStub;
    /**
     * Decremented once per second, starting one second after startCountDown; from 2 it reaches 0
     * on the second tick, which closes the overlay.
     */
    private int countDownSeconds = 2;
    private Timer countDownTimer;
    private TimerTask countDownTask;
    /**
     * Set only by dismissAd; it stops showAdContent from revealing anything, keeps resume and
     * onStop from closing again, and is what isLoaded reports.
     */
    private boolean dismissed = false;
    private ConstraintLayout adLayout;
    private RelativeLayout skinLayout;
    private ImageView adLogo;
    private TextView skipButton;

    public SplashAdView(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void onShow() {
        AdRequestManager.getInstance().reportSplashAdStatus();
        AdRequestManager.getInstance().reportAdStatus(246);
        // The request is made before the period check, so a fresh ad is asked for even when the
        // overlay is then closed.
        if(AdRequestManager.getInstance().shouldLoad(246)) {
            AdRequestManager.getInstance().requestAd(246, AdRequestManager.START_CHANNEL, loadListener);
        }
        // A null rule means no restriction; a failed check closes the overlay before anything is
        // sized or bound.
        if (AdSdk.getInstance().getShowPeriod() != null && !AdSdk.getInstance().getShowPeriod().isSatisfied(activity.getApplicationContext(), 246)) {
            AdLog.d("Splash Ad time Not Satisfied");
            dismissAd();
            return;
        }
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();

        View imgRootView = adLayout.findViewById(R.id.rl_ad_img);
        ViewGroup.LayoutParams imgLayoutParams = imgRootView.getLayoutParams();
        // Keeps the cover at 19:36 of screen width; for example, width 1080 gives 570, and if
        // dp2px(4.5f) returns 9 the outer image area becomes 570 + 18 = 588.
        int height = (int) (width * 19.f / 36.f);
        imgLayoutParams.height = height + DimenUtil.dp2px(activity, 4.5f) * 2;
        View imgView = adLayout.findViewById(R.id.fl_native_img);
        imgLayoutParams = imgView.getLayoutParams();
        imgLayoutParams.height = height;
        NativeAd nativeAd = new NativeAd.Builder(adLayout)
                .setTitleId(R.id.tv_ad_title)
                .setIconId(R.id.iv_ad_icon)
                .setCoverId(R.id.fl_native_img)
                .setDescId(R.id.tv_ad_desc)
                .setButtonId(R.id.tv_ad_button)
                .setAdChoicesId(com.melnetor.filter.R.id.fb_adchoicesrootview)
                .build();

        AdRequestManager.getInstance().loadAdWithListener(246, nativeAd, new AdManager.AdListener() {
            @Override
            public void onLoaded() {
                // ad loaded
                handler.sendEmptyMessage(36865);
                // With AppConfig available the handler still gets the loaded message, but the
                // countdown keeps running and nothing is revealed, so the overlay closes when the
                // countdown ends.
                if(AppConfig.getInstance().isAvailable()) {
                    return;
                }
                final ImageView iconView = adLayout.findViewById(R.id.iv_ad_icon);
                adLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(iconView.getDrawable() == null) {
                            adLayout.findViewById(R.id.iv_ad_icon_2).setVisibility(View.VISIBLE);
                        } else {
                            adLayout.findViewById(R.id.iv_ad_icon_2).setVisibility(View.INVISIBLE);
                        }
                    }
                }, 1000);
                // From here on, the countdown no longer closes the overlay; only skip, resume or
                // onStop do.
                stopCountDown();
                StatApi.onEvent(activity, "home_ad_flashPage_loadAD_show");
                saveLaunchDate();
                java.util.Map<String, String> map = new HashMap<>(1);
                map.put("request_channel", AdRequestManager.getInstance().getStartChannel());
                StatApi.onEvent(activity.getApplicationContext(), "show_splash_native_ad", map);
                // Enforces a minimum one second after createTime; for example, a load at 300 ms
                // waits a further 700 ms, while a load at 1500 ms shows at once.
                long loadTime = System.currentTimeMillis() - createTime;
                if(loadTime >= 1000) {
                    showAdContent();
                } else {
                    long delayTime = 1000 - loadTime;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAdContent();
                        }
                    }, delayTime);
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onLoad() {
        adStub = activity.findViewById(R.id.vsc_home_page_ads_launch_view);
        adStub.setLayoutResource(R.layout.layout_start_up);
        // The inflated view replaces the stub, and adView and every lookup below depend on it.
        adView = adStub.inflate();
        // consume clicks so they don't reach the views underneath
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        adLayout = adView.findViewById(R.id.cl_ad_layout);
        skinLayout = adView.findViewById(R.id.rl_ad_skin);
        adLogo = adView.findViewById(R.id.ad_logo_icon);
        skipButton = adView.findViewById(R.id.tv_ad_skip);

        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAd();
            }
        };
        skipButton.setOnClickListener(onClickListener);
        // When offline, no countdown starts and dismissed stays false, so a later resume or onStop
        // still runs dismissAd.
        if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            adView.setVisibility(View.GONE);
            trackLaunch(false);
        } else {
            adView.setVisibility(View.VISIBLE);
            startCountDown();
            // The two stat events are sent on the executor rather than the UI thread.
            AppExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    StatApi.onEvent(activity, "home_ad_flashPage_onresume");
                    StatApi.onEvent(AppConfig.getInstance().context, "ad_home_flash_view_show");
                }
            });
            trackLaunch(true);

        }
    }

    @Override
    public void resume() {
        super.resume();
        // The ad source is logged only once slot 246 has been shown.
        if(AdManager.isShowed(246)) {
            java.util.Map<String, String> map = new HashMap<>(1);
            map.put("ads_from", AdManager.getAdSource(246));
            StatApi.onEvent(AppConfig.getInstance().context, "BM_launch_ad_loading", map);
        }
        // Any resume while the overlay is still up closes it.
        if(!dismissed) {
            dismissAd();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the activity while the overlay is still up closes it the same way.
        if(!dismissed) {
            dismissAd();
        }
    }

    private void showAdContent() {
        // Nothing is touched once the activity is finishing.
        if(activity.isFinishing()) {
            return;
        }

        if(!dismissed) {
            adLogo.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.VISIBLE);
            StatApi.onEvent(activity.getApplicationContext(), "ad_home_flash_show");
        }
        // Blurring is done only on API 18 and above; below that the skin layer is simply hidden.
        if (Build.VERSION_CODES.JELLY_BEAN_MR2<=Build.VERSION.SDK_INT) {
            if(!dismissed) {
                final FrameLayout nativeImage = adLayout.findViewById(R.id.fl_native_img);
                // The snapshot, its copy and the view lookup are made on the UI thread. Only the
                // blur runs on the background executor.
                nativeImage.setDrawingCacheEnabled(true);
                // A copy is made because turning the drawing cache off next discards the cached
                // bitmap.
                nativeImage.buildDrawingCache(true);
                final Bitmap snapshot = nativeImage.getDrawingCache();
                final Bitmap bitmap = snapshot != null ? Bitmap.createBitmap(snapshot) : null;
                nativeImage.setDrawingCacheEnabled(false);
                final ImageView view = adLayout.findViewById(R.id.iv_ad_blur_bg);
                AppExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // All three branches hide the skin layer on the UI thread, and only a
                        // successful copy also sets the blurred image first; each UI update is
                        // skipped if the activity is finishing.
                        if (snapshot != null) {
                            if (bitmap != null) {
                                final Bitmap blurBitmap = BitmapBlur.blurBitmap(activity, bitmap);
                                if (null != activity && !activity.isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.setImageBitmap(blurBitmap);
                                            skinLayout.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            } else {
                                if (null != activity && !activity.isFinishing()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            skinLayout.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (null != activity && !activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        skinLayout.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        } else {
            skinLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses an existing timer and task. A TimerTask can be scheduled only once, so this must not
     * run again before stopCountDown clears it.
     */
    private void startCountDown() {
        if (countDownTimer == null) {
            countDownTimer = new Timer();
        }
        if (countDownTask == null) {
            countDownTask = new TimerTask() {
                @Override
                public void run() {
                    // Each tick is posted to the handler, so the countdown and dismissAd run on
                    // the handler's thread, not the timer's.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            countDownSeconds--;
                            AdLog.d("cut down time: " + countDownSeconds);
                            if (countDownSeconds == 0) {
                                dismissAd();
                            }
                        }
                    });

                }
            };
        }
        countDownTimer.schedule(countDownTask, 1000, 1000);
    }


    /**
     * Both are cancelled and nulled, so a later startCountDown builds a new timer and task.
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (countDownTask != null) {
            countDownTask.cancel();
            countDownTask = null;
        }
    }

    private void dismissAd() {
        stopCountDown();
        adView.setVisibility(View.GONE);
        // ad closed
        handler.sendEmptyMessage(36866);
        dismissed = true;

        AdRequestManager.getInstance().reportAdStatus(246);
        // The status is reported first, then slot 246 is requested again under DESTROY_CHANNEL if
        // needed, and finally the current cached ad is released.
        if(AdRequestManager.getInstance().shouldLoad(246)) {
            AdRequestManager.getInstance().requestAd(246, AdRequestManager.DESTROY_CHANNEL, null);
        }
        AdManager.releaseAd(246);
    }

    @Override
    public boolean isLoaded() {
        // Returns true once the overlay has been closed, whether or not an ad ever loaded.
        return dismissed;
    }

    @Override
    public void pause() {
    }

}
