/*
 * Shows one native ad for slot 391 inside a gallery container. The constructor reuses the
 * container's first child or inflates a layout, sizes its cover image, hides it, and, unless slot
 * 391 is disabled, registers with a shared LifeCycleFragment tagged "GalleryAds" so that
 * onDestroyView and onDestroy reach this object. requestAd starts a load only when none is pending
 * or cached, then loadAd binds a NativeAd to the item view. When the ad loads, the view is put
 * into the container on the UI thread, shown, and slid in unless a cached ad was found.
 */
package com.melnetor.ads.gallery;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.melnetor.ads.AdManager;
import com.melnetor.base.LifeCycleFragment;
import com.melnetor.common.R;
import com.melnetor.util.DeviceUtils;
import com.melnetor.util.DensityUtil;
import com.melnetor.selfie.AppConfig;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.nativead.NativeAd;

/**
 * @Description: Gallery屏显示广告
 */
public class GalleryAds implements LifeCycleFragment.LifeCycleListener {
    private Activity activity;
    private RelativeLayout container;

    private View itemView = null;
    private View adView = null;
    private boolean animateOnLoad = true;

    public GalleryAds(RelativeLayout container, Activity activity) {
        this.container = container;
        this.activity = activity;

        // A child already in the container is reused as the ad item, so only an empty or null
        // container inflates a fresh layout.
        if(this.container!=null && this.container.getChildCount()>0){
            itemView=this.container.getChildAt(0);
        }
        else {
            itemView = LayoutInflater.from(activity).inflate(R.layout.layout_gallery_item_ads, null);
        }

        // Cover size follows screen width at a 1.9:1 ratio; for a 1080-pixel screen where 20dp
        // converts to 60 pixels, width is 1020 and height is (int)(1020/1.9) = 536.
        int width = DeviceUtils.getScreenWidth() - DensityUtil.dp2px(activity, 20f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) (width/1.9));
        View childView=itemView.findViewById(R.id.native_coverImage);
        childView.setLayoutParams(layoutParams);

        // adView and itemView point at the same view, which stays GONE until onLoaded makes it
        // visible.
        adView = itemView;
        adView.setVisibility(View.GONE);

        // A disabled slot returns before any lifecycle registration or request, leaving the item
        // hidden.
        if (AdSdk.getInstance().isDisabled(391)) {
            return;
        }

        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        // Every GalleryAds in the same activity shares one fragment under this tag and is added as
        // another listener; the cast expects that tag to hold a LifeCycleFragment.
        Fragment fragment = fragmentManager.findFragmentByTag("GalleryAds");
        if (fragment != null) {
            ((LifeCycleFragment) fragment).addListener(this);
        } else {
            LifeCycleFragment targetFragment = new LifeCycleFragment();
            targetFragment.addListener(this);
            // commitAllowingStateLoss lets the add go through even after state is saved; a failure
            // is only printed, and then no lifecycle callback will arrive.
            try {
                fragmentManager.beginTransaction()
                        .add(targetFragment, "GalleryAds")
                        .commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The ad is requested here only when AppConfig reports isAvailable false; otherwise it
        // loads only if requestAd is called elsewhere.
        if (!AppConfig.getInstance().isAvailable()) {
            requestAd();
        }
    }

    /**
     * 请求广告位
     */
    public void requestAd() {
        // Once a cached ad is seen, animateOnLoad stays false for this instance, since nothing
        // sets it back to true.
        if (AdManager.isLoaded(391)) {
            animateOnLoad = false; //已有缓存的广告，此时不再加入动画
        }
        // Both branches end in loadAd; the only difference is that a new load is started first
        // when the slot is neither loading nor loaded.
        if (!AdManager.isLoading(391) && !AdManager.isLoaded(391)) {
            AdManager.loadAd(activity.getApplicationContext(), 391, null);
            loadAd();
        }
        else {
            loadAd();
        }
    }

    /**
     * 加载广告位
     */
    public void loadAd() {
        AdManager.loadAdWithListener(391, new NativeAd.Builder(itemView)
                        .setActivity(activity)
                        .setTitleId(R.id.native_title)
                        .setIconId(R.id.native_icon)
                        .setCoverId(R.id.native_coverImage)
                        .setDescId(R.id.native_description)
                        .setButtonId(R.id.native_titleForAdButton)
                        .setAdChoicesId(R.id.fb_adchoicesrootview)
                        .build(),
                new AdManager.AdListener() {

                    @Override
                    public void onLoaded() {
                        // The listener may be called off the main thread, so all view changes are
                        // posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (container != null) {
                                    // Removing all children first detaches itemView if it was the
                                    // reused child, because addView fails for a view that already
                                    // has a parent.
                                    container.removeAllViews();
                                    container.addView(itemView);
                                }
                                if (itemView != null) {
                                    itemView.setVisibility(View.VISIBLE);
                                }

                                if (animateOnLoad) {
                                    startAnimation();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed() {

                    }
                });
    }

    private void startAnimation() {
        if (itemView == null) {
            return;
        }
        // Clearing any running animation lets a repeated load restart the slide from the top.
        itemView.clearAnimation();
        // Slides the item from one full height of its own above its place down to its place, over
        // 800 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(800);
        itemView.startAnimation(animation);
    }

    /**
     * 销毁广告位
     */
    public static void destroyAds() {
        // The static release only acts when the slot is loaded, while onDestroy releases it
        // without checking.
        if(AdManager.isLoaded(391))
            AdManager.releaseAd(391);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroyView() {
        // Emptying the container also detaches itemView, so a later onLoaded adds it back.
        if(container!=null){
            container.removeAllViews();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        AdManager.releaseAd(391);
    }
}
