package com.melnetor.selfie;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.melnetor.ads.AdManager;
import com.melnetor.ads.AdPolicy;
import com.melnetor.ads.home.BaseAd;
import com.melnetor.ads.home.MainPageAds;
import com.melnetor.ads.home.SplashAdDialog;
import com.melnetor.gallery.Gallery;
import com.melnetor.gallery.GalleryActivityExtend;
import com.melnetor.gallery.OnResultListener;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.homepage.HomePageCallback;
import com.melnetor.homepage.LinearGradientView;
import com.melnetor.homepage.topbanner.TopBannerLayout;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.events.ValentineEntry;
import com.melnetor.selfie.link.LinkOpener;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.setting.SettingActivity;

import java.util.ArrayList;

/**
 * The home screen: the entries to the camera, the editor, collage, the shop and the settings,
 * with the places for the top banner, the home ad and the launch cover.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, HomePageCallback, AdPolicy {
    /** True while the user drags the top banner; the banner's auto-advance waits meanwhile. */
    public static boolean isBannerScrolling = false;

    private TopBannerLayout topBanner;
    private MainPageAds mainPageAds;
    /** The launch cover (LaunchAds) or the splash ad (SplashAdView) over the home. */
    private BaseAd launchAd;
    /** Set once the home was left: each later start is a return to the app. */
    private boolean returning = false;
    /** Moves the top banner on every 3 s unless the user is dragging it. */
    private final Runnable bannerAdvance = new Runnable() {
        @Override
        public void run() {
            if (!isBannerScrolling) {
                topBanner.showNext();
            }
            mHandler.postDelayed(this, 3000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig config = AppConfig.getInstance();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        config.screenWidth = metrics.widthPixels;
        config.screenHeight = metrics.heightPixels;
        config.initAds(this, !config.isAvailable());

        setContentView(R.layout.activity_main);
        for (int id : new int[]{R.id.btn_home_camera, R.id.btn_home_edit, R.id.btn_home_collage,
                R.id.btn_home_shop, R.id.btn_home_setting, R.id.iv_home_valentine}) {
            findViewById(id).setOnClickListener(this);
        }
        topBanner = findViewById(R.id.home_top_banner);
        topBanner.setOpenSocialSwitch(true);
        topBanner.setCallBack(this);
        topBanner.setLinearGradientView((LinearGradientView) findViewById(R.id.home_gradient_view));
        mainPageAds = new MainPageAds(this);
        mainPageAds.onCreate(this);
        // The launch view sends 36865 (its splash ad loaded) and 36866 (it closed) to mHandler; the
        // home under it needs do nothing on them.
        launchAd = new BaseAd.Builder()
                .setActivity(this, ((MainApplication) getApplication()).isSplashNativeAdSwitch())
                .setHandler(mHandler).build();
        // A push notification opens the home with its link, once.
        if (savedInstanceState == null) {
            LinkOpener.openLink(this, null, getIntent().getStringExtra("link"), "push");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back in the app, the launch view's stub is used up: a splash ad kept for the return shows
        // in a dialog, else the home's interstitial.
        boolean splash = returning && canShow() && AdManager.isLoaded(246);
        if (splash) {
            new SplashAdDialog(this).show();
        }
        mainPageAds.renderBanner(returning);
        mainPageAds.bindBanner(returning && !splash && canShow(), this);
        mainPageAds.setPendingReload(returning);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.postDelayed(bannerAdvance, 3000);
        // Only a return is passed on: the first resume comes with the launch view's own start, and
        // the splash view closes on resume.
        if (returning) {
            launchAd.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(bannerAdvance);
        launchAd.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        returning = true;
        mainPageAds.onStop(this);
        // Once the launch view is gone, its stop has nothing left to close.
        if (!launchAd.isLoaded()) {
            launchAd.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainPageAds.onDestroy();
        launchAd.onDestroy();
    }

    /** Ads show to a user who has not paid. */
    @Override
    public boolean canShow() {
        return !AppConfig.getInstance().isAvailable();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_home_camera) {
            startActivity(new Intent(this, CameraActivity.class));
        } else if (id == R.id.btn_home_edit) {
            LinkOpener.openLink(this, null, "editor@0", "home");
        } else if (id == R.id.btn_home_collage) {
            Gallery.build(9).listen(new OnResultListener() {
                @Override
                public Intent onResultAttached(Object extra) {
                    Intent collage = Router.getInstance().build("collageedit")
                            .setPackage("photo.editor.filter.camera").getIntent(MainActivity.this);
                    if (collage != null) {
                        collage.putParcelableArrayListExtra("key_photos", (ArrayList<PhotoInfo>) extra);
                    }
                    return collage;
                }
            }).exec(this, GalleryActivityExtend.class);
        } else if (id == R.id.iv_home_valentine) {
            new ValentineEntry().start(this, 1);
        } else if (id == R.id.btn_home_shop) {
            Router.getInstance().build("shop").exec(this, 71);
        } else if (id == R.id.btn_home_setting) {
            startActivity(new Intent(this, SettingActivity.class));
        }
    }

    /** A banner opens its link; the default banner, which has none, opens the subscription. */
    @Override
    public void onItemClick(String feature, String trackingSection) {
        LinkOpener.openLink(this, null,
                feature == null ? "com.melnetor.selfie.subscribe.SubscribeActivity" : feature, "home_banner");
    }

    /** Back from the shop (71) or the gallery (41): the banners are read again. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 71 || requestCode == 41) {
            topBanner.bannerManager.loadBanners();
        }
    }
}
