/*
 * Runs the home page's top banner and an interstitial. onCreate must come first: when canShow
 * allows it, it requests native slot 115 and loads interstitial 217, then finds the views and
 * builds the NativeAd that every other method uses. renderBanner shows the default placeholder,
 * loads the native ad and slides the banner in over it once loaded. canShow re-reads a remote
 * switch on each call and then defers to the AdPolicy controller. interstitialState tracks the
 * interstitial (2 loading, 4 loaded, 8 failed, 1 idle), and bindBanner shows it only in state 4.
 */
package com.melnetor.ads.home;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnetor.ads.AdManager;
import com.melnetor.ads.AdRequestManager;
import com.melnetor.ads.AdPolicy;
import com.melnetor.ads.view.RoundedImageView;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.link.LinkOpener;
import com.melnetor.stat.StatApi;
import com.cydelor.ad.AdError;
import com.cydelor.ad.util.AdLog;
import com.cydelor.ad.interstitial.AdEventListener;
import com.cydelor.ad.interstitial.AdLoader;
import com.cydelor.ad.nativead.NativeAd;
import com.cydelor.service.config.RemoteConfig;
import com.cydelor.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPageAds implements AdPolicy {

  private Activity activity;
  private View bannerView;
  private RelativeLayout defaultLayout;
  private RoundedImageView defaultImage;
  private NativeAd nativeAd;

  private ObjectAnimator animator = null;
  private List<Integer> cachedIds = new ArrayList<>();
  private boolean loaded = false;
  private int adPosition = 115;

  /**
   * With no controller, canShow always returns false, so nothing is requested or shown.
   */
  private AdPolicy adController = null;
  public AppConfig appConfig = AppConfig.getInstance();

  //enabled by remote config
  private boolean enabled = true;
  private int interstitialState = 1;
  private AdLoader interstitialAd = null;

  /**
   * Set through setPendingReload and consumed by the next onStop that passes canShow.
   */
  private boolean pendingReload = false;

  public MainPageAds(AdPolicy controller) {
    adController = controller;
  }

  public void onCreate(Activity activity) {
    // The requests run before the activity field is assigned; loadInterstitial uses its own
    // parameter.
    if(canShow()){
      Log.e("DemoAdSdk", "onCreate load:" + !AdManager.hasAd(adPosition));
      AdRequestManager.getInstance().requestAd(adPosition, AdRequestManager.START_CHANNEL, null);
      loadInterstitial(activity);
    }

    this.activity = activity;
    defaultLayout = activity.findViewById(R.id.layout_ad_default_img);
    defaultImage = activity.findViewById(R.id.default_coverImage);
    //通用类型的
    bannerView = activity.findViewById(R.id.main_native_ad_imageview);
    // Posting waits until layout, so getWidth is no longer zero: width 1080 gives a banner height
    // of (int)(1080/1.90) = 568, and a 700-pixel default image leaves 132 for the bottom strip.
    defaultImage.post(new Runnable() {
      @Override
      public void run() {
        int width = defaultImage.getWidth();
        int height = (int) (width / 1.90);
        bannerView.findViewById(R.id.size_context_rl).getLayoutParams().height = height;//按照固定比例设置

        RelativeLayout ad_bottom_rl = activity.findViewById(com.melnetor.common.R.id.ad_bottom_rl);
        ad_bottom_rl.getLayoutParams().height = defaultImage.getHeight() - height;
        // the ad may have been laid out already: lay it out again with these heights
        bannerView.requestLayout();
      }
    });
    nativeAd = new NativeAd.Builder(bannerView)
        .setActivity(activity)
        .setTitleId(com.melnetor.filter.R.id.native_title)
        .setIconId(com.melnetor.filter.R.id.native_icon)
        .setCoverId(com.melnetor.filter.R.id.native_coverImage)
        .setButtonId(com.melnetor.filter.R.id.native_titleForAdButton)
        .setAdChoicesId(com.melnetor.filter.R.id.fb_adchoicesrootview)
        .build();

    // Records one homepage event with the network status, plus an extra event when the network is
    // on.
    if(NetworkUtils.isNetworkAvailable(activity.getApplicationContext())){
      trackHomepage(true);
    }
    else{
      trackHomepage(false);
    }
  }

  protected void trackHomepage(boolean networkAvailble){
    Map<String, String> value = new HashMap<>();
    if (networkAvailble) {
      value.put("network_status", "on");
      StatApi.onEvent(AppConfig.getInstance().context, "BM_homepage_networkOn");
    }
    else {
      value.put("network_status", "off");
    }
    StatApi.onEvent(AppConfig.getInstance().context, "BM_homepage", value);
  }

  /**Render banner ad if be available*/
  public void renderBanner(boolean rerender) {
    AdLog.d("onStart render banner ads");
    // The placeholder covers the slot until a load arrives; INVISIBLE keeps the banner's size so
    // the layout does not jump.
    bannerView.setVisibility(View.INVISIBLE);
    defaultLayout.setVisibility(View.VISIBLE);

    if(canShow()) {
      AdRequestManager.getInstance().loadAdWithListener(adPosition, nativeAd, new AdManager.AdListener() {

        @Override
        public void onLoaded() {
          // canShow is checked again because the remote switch or the controller may have changed
          // while the ad was loading.
          if (canShow()) {
            if(AdManager.shouldClearAdChoices(adPosition)) {
              ViewGroup viewGroup = bannerView.findViewById(com.melnetor.filter.R.id.fb_adchoicesrootview);
              viewGroup.removeAllViews();
            }
            if (bannerView != null) {
              bannerView.setVisibility(View.VISIBLE);
              defaultLayout.setVisibility(View.INVISIBLE);
              // The sizing container's background is cleared so the loaded ad shows through.
              bannerView.findViewById(R.id.size_context_rl).setBackgroundColor(Color.TRANSPARENT);
              animateBanner();
            }
          }
        }

        @Override
        public void onFailed() {

        }
      });
    }
  }

  public void onStop(Activity activity) {

    Log.e("DemoAdSdk", "MainPageAds.onStop");

    defaultLayout.clearAnimation();
    // A native load still running at stop is logged with its ad source.
    if (AdManager.isLoading(adPosition)) {
      HashMap<String, String> params = new HashMap<>(1);
      params.put("ads_from", AdManager.getAdSource(adPosition));
      StatApi.onEvent(appConfig.context, "BM_homepage_ad_loading", params);
    }

    if (canShow()) {
      AdRequestManager.getInstance().requestAd(adPosition, AdRequestManager.DESTROY_CHANNEL, null);
      // The pending flag is consumed once: the old interstitial is destroyed, its state reset to
      // 1, and a new load started.
      if (pendingReload) {
        pendingReload = false;
        releaseInterstitial();
        loadInterstitial(activity);
      }
    }
  }

  public void onDestroy(){
    // Releases every ad held by AdManager, not just slot 115.
    AdManager.releaseAll();
    releaseInterstitial();
  }

  /**显示默认的背景图片*/
  public void showDefaultImage() {
    bannerView.setVisibility(View.INVISIBLE);
    defaultLayout.setVisibility(View.VISIBLE);
  }

  /**显示banner广告动画效果*/
  private void animateBanner() {
    defaultLayout.setVisibility(View.VISIBLE);
    // Both run together for 800 ms: the placeholder moves left by its width plus 50 pixels while
    // the banner enters from one banner width to the right.
    PropertyValuesHolder pvhDefaultTranslateX = PropertyValuesHolder.ofFloat("translationX", 0f, -(defaultImage.getWidth() + 50));
    PropertyValuesHolder pvhBannerTranslateX = PropertyValuesHolder.ofFloat("translationX", bannerView.getWidth(), 0f);
    ObjectAnimator defaultAnim = ObjectAnimator.ofPropertyValuesHolder(defaultLayout, pvhDefaultTranslateX);
    ObjectAnimator bannerAnim = ObjectAnimator.ofPropertyValuesHolder(bannerView, pvhBannerTranslateX);

    AnimatorSet animSet = new AnimatorSet();
    animSet.play(defaultAnim).with(bannerAnim);
    animSet.setDuration(800);
    animSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        // Once hidden, the placeholder's x is set back to 0 for the next time showDefaultImage
        // shows it.
        defaultLayout.setX(0f);
        bannerView.setVisibility(View.VISIBLE);
        defaultLayout.setVisibility(View.INVISIBLE);
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }
    });
    animSet.start();
  }

  private void readSwitch() {
    // An empty or missing value leaves enabled as it was; "0" disables the banner, and any other
    // non-empty value enables it.
    String mainadswitchValueStr = RemoteConfig.getInstance().getString("ss_mainpagetopad_switcher_271", "");
    if (com.cydelor.common.utils.DebugConfig.DEBUG) Log.e("mira", "mainadswitchValueStr : " + mainadswitchValueStr);
    if (!TextUtils.isEmpty(mainadswitchValueStr)) {
      try {
        enabled = !mainadswitchValueStr.equals("0");
      }
      catch (NumberFormatException e) {
      }
    }
  }

  @Override
  /**检查广告是否需要显示*/
  public boolean canShow() {
    readSwitch();
    if (!enabled) {
      return false;
    }
    if (adController != null) {
      return adController.canShow();
    }
    return false;
  }

  /**设个flag，在onStop时释放并重新加载插屏广告*/
  public void setPendingReload(boolean reload) {
    pendingReload = reload;
  }

  @Override
  public boolean isNativeSupported() {
    return false; //not support native
  }

  public void bindBanner(boolean rerender, final Activity activity) {
    //默认背景
    defaultImage.setImageResource(com.melnetor.common.R.drawable.home_banner_top_default_bg);
    defaultLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LinkOpener.openLink(MainPageAds.this.activity, null, "com.melnetor.selfie.subscribe.SubscribeActivity", "top_banner");
      }
    });

    if (rerender == false) {
      return;
    }
    // The interstitial is shown only on a rerender with state 4; the state stays 4 until
    // onAdClosed sets it to 1, and any failure is only printed.
    if (interstitialAd != null && interstitialAd.isLoaded() && interstitialState == 4) {
      try {
        interstitialAd.show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void releaseInterstitial(){
    if(interstitialAd != null) {
      interstitialAd.destroy();
      interstitialAd = null;
    }
    // The state goes back to 1 even when there was no loader.
    interstitialState = 1;
  }

  private void loadInterstitial(final Activity activity) {
    // The field is overwritten without destroying any earlier loader; onStop calls
    // releaseInterstitial before loading again.
    interstitialAd = new AdLoader(activity, 217);
    interstitialAd.setListener(new AdEventListener() {

      @Override
      public void onAdLoaded() {

        // A loader released before its callback arrives does not mark the state as loaded.
        if (null == interstitialAd) {
          return;
        }

        interstitialState = 4;
      }

      @Override
      public void onAdOpened() {

      }

      @Override
      public void onAdClicked() {

      }

      @Override
      public void onAdClosed() {

        interstitialState = 1;

      }

      @Override
      public void onAdImpression() {

      }

      @Override
      public void onAdFailed(String error) {

        interstitialState = 8;
      }

      @Override
      public void onAdFailed(AdError error) {

        interstitialState = 8;
      }
    });
    // State 2 is set before load, so a callback that runs during load can still overwrite it with
    // 4 or 8.
    interstitialState = 2;
    interstitialAd.load();
  }
}
