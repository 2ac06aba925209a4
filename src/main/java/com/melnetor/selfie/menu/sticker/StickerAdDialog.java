/*
 * A dialog that shows a sticker's thumbnail and download progress next to a native ad slot, with a
 * subscription placeholder standing in until an ad loads. The constructor inflates and styles the
 * views, sizes the window to the screen width and builds a download listener for the sticker's
 * resource package. Attaching to the window registers that listener and requests the ad, and
 * detaching unregisters it and frees the ad slot. Download callbacks update the status text,
 * percent text and progress bar and set the downloaded flag, which lets a tap on the percent text
 * close the dialog. When the ad loads, it slides up over the placeholder.
 */
package com.melnetor.selfie.menu.sticker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Util;
import com.melnetor.ads.AdManager;
import com.melnetor.analytics.CategoryTracker;
import com.cydelor.common.utils.DebugConfig;
import com.melnetor.util.DeviceUtils;
import com.melnetor.util.DensityUtil;
import com.melnetor.image.ImageLoader2;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.download.DownloadManager;
import com.melnetor.selfie.route.Router;
import com.cydelor.ad.nativead.NativeAd;
import com.cydelor.shop.ui.wideget.PreviewBottomProgressView;
import com.cydelor.sticker.server.response.Sticker;

import java.lang.ref.WeakReference;

public class StickerAdDialog extends Dialog{
    protected static int[] backgroundColors = new int[]{
            Color.parseColor("#d0e8da"), Color.parseColor("#92d8d0"), Color.parseColor("#e4bf88"),
            Color.parseColor("#f9d9a6"), Color.parseColor("#fccbc6"), Color.parseColor("#bdcee0")
    };

    private ImageView closeButton = null, iconView = null;
	private TextView statusText = null, percentText = null;
	/**
	 * Stays null when the dialog is built without a sticker, and is created in initViews
	 * otherwise; the same object is added to and removed from DownloadManager on attach and
	 * detach.
	 */
	private StickerDownloadListener downloadListener;

    private PreviewBottomProgressView progressBar;
	private View adEmptyView = null, adRootView = null, percentLayout = null;
    private View contentRootView = null;
	/**
	 * Only the download-success callback sets this to true, and it is never reset, so after one
	 * success a tap on the percent text always dismisses.
	 */
	private boolean downloaded = false;

    private TextView percentOffText = null, lowestPriceText = null;

	/**
	 * Outside taps are turned off before the views are built, so the dialog closes through dismiss
	 * paths such as the close button or the percent text after a download.
	 */
	public StickerAdDialog(Context context, int themeResId, Sticker sticker) {
		super(context, themeResId);
        setCanceledOnTouchOutside(false);
		initViews(sticker);
	}
	
	public StickerAdDialog(Context context, Sticker sticker) {
		this(context, R.style.Theme_dialog, sticker);
	}
	
	private void initViews(final Sticker sticker){
		// The layout must be set first; every findViewById below depends on it.
		setContentView(R.layout.layout_resourcedownload_ad_dialog);
		
		percentLayout = findViewById(R.id.rl_percent);
		percentText = findViewById(R.id.tv_percent);
		adEmptyView = findViewById(R.id.layout_ad_empty);
		// Until an ad loads, a tap on the placeholder logs an event and opens the subscription
		// route; showAdAnimated removes this listener once an ad is shown.
		adEmptyView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(getContext() != null) {
                    CategoryTracker.onEvent(getContext(),"sticker_addlg_default_subscribe_click");
                }
                Router.getInstance().build("subsribeact").putExtra("from", "shop").exec(getActivity());
            }
        });

        contentRootView = findViewById(R.id.ll_rootview_content);
        // On screens at least 1440 px wide the content gets a 15 dp left padding; narrower screens
        // keep the padding from the layout.
        if(DeviceUtils.getScreenWidth() >= 1440) {
            contentRootView.setPadding(DensityUtil.dp2px(getContext(), 15.0F), 0, 0, 0);
        }

        percentOffText = findViewById(R.id.tv_percentoff);
        lowestPriceText = findViewById(R.id.tv_lowestprice);
        // Both helpers write into percentOffText and lowestPriceText, so they must run after those
        // two lookups.
        setPercentOffText();
        setLowestPriceText();
		adRootView = findViewById(R.id.ll_adrootview);
		progressBar = findViewById(R.id.progressbar);
		statusText = findViewById(R.id.tv_resourcedownload_status);
		iconView = findViewById(R.id.iv_resourcedownload_icon);
		// Clears any background the layout gave the icon before the thumbnail or placeholder image
		// is loaded into it.
		iconView.setBackgroundDrawable(null);
		closeButton = findViewById(R.id.iv_resource_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		// Does nothing when there is no sticker or before a successful download; after success the
		// text shows the "use it" string and a tap closes the dialog.
		percentText.setOnClickListener(new View.OnClickListener(){
            @Override
			public void onClick(View arg0) {
				if(sticker == null) {
					return;
				}

				if(downloaded) {
					dismiss();
				}
			}
			
		});
        // Needs R.id.native_coverImage in the inflated layout, because it resizes that view as
        // well as the window.
        adjustWindowSize();
        if(sticker != null) {
            if (!TextUtils.isEmpty(sticker.getResThumb())) {
                ImageLoader2.with(getContext()).load(sticker.getResThumb()).apply(new RequestOptions().placeholder(R.drawable.default_big).centerCrop()).into(iconView);
            }
            // The sticker's resource package is handed to the base callback as its download id;
            // with no sticker, no listener exists.
            downloadListener = new StickerDownloadListener(this, sticker.getResPackage());
        }
        // Dismissing stops the ad slide-in if it is still running.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (adRootView != null) {
                    adRootView.clearAnimation();
                }
            }
        });

        // The starting state before any callback is a visible percent row reading 0% and a
        // progress bar at 1.
        if(percentLayout != null) {
            percentLayout.setVisibility(View.VISIBLE);
        }
        if(percentText != null) {
            percentText.setText("0%");
        }
        if(progressBar != null) {
            progressBar.setProgress(1);
        }
	}

    /**
     * Styles the discount string by splitting it into the number resource and the rest. If the
     * full string starts with the number, the first numberstr.length() characters get the large
     * style and the rest get the small one. Otherwise the last numberstr.length() characters get
     * the large style. For example, with "50% OFF" and a number of "50%", characters 0 to 3 are
     * large and 3 to 7 are small.
     */
    private void setPercentOffText() {
        final Context context = getContext();
        if(context == null) {
            return;
        }

        String percentOffString = context.getResources().getString(R.string.str_shop_resaddlg_precentoff);
        // style
        try {
            String numberstr = context.getResources().getString(R.string.str_shop_resaddlg_precentoff_numb);
            SpannableStringBuilder ssb = new SpannableStringBuilder(percentOffString);
            boolean isHeader = percentOffString.startsWith(numberstr);

            final TextAppearanceSpan small = new TextAppearanceSpan(context, R.style.style_shopaddlg_small_percentoff);
            final TextAppearanceSpan large = new TextAppearanceSpan(context, R.style.style_shopaddlg_large_percentoff);
            if (isHeader) {
                ssb.setSpan(large, 0, numberstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(small, numberstr.length(), percentOffString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssb.setSpan(small, 0, percentOffString.length() - numberstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(large, percentOffString.length() - numberstr.length(), percentOffString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            percentOffText.setText(ssb);
        } catch (Exception ex) {
            percentOffText.setText(percentOffString);
        }
    }

    /**
     * Works the same way as setPercentOffText: the number part of the lowest-price string gets the
     * yellow style and the rest gets the normal style. Whether the number comes first or last
     * decides which end is highlighted, and any exception falls back to plain text.
     */
    private void setLowestPriceText() {
        final Context context = getContext();
        if(context == null) {
            return;
        }

        String lowestPriceString = context.getResources().getString(R.string.str_shop_resaddlg_lowprice);
        // style
        try {
            String numberstr = context.getResources().getString(R.string.str_shop_resaddlg_lowprice_numb);
            SpannableStringBuilder ssb = new SpannableStringBuilder(lowestPriceString);
            boolean isHeader = lowestPriceString.startsWith(numberstr);

            final TextAppearanceSpan normal = new TextAppearanceSpan(context, R.style.style_shopaddlg_normal_lowestprice);
            final TextAppearanceSpan yellow = new TextAppearanceSpan(context, R.style.style_shopaddlg_yellow_lowestprice);
            if (isHeader) {
                ssb.setSpan(yellow, 0, numberstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(normal, numberstr.length(), lowestPriceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssb.setSpan(normal, 0, lowestPriceString.length() - numberstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(yellow, lowestPriceString.length() - numberstr.length(), lowestPriceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            lowestPriceText.setText(ssb);
        } catch (Exception ex) {
            lowestPriceText.setText(lowestPriceString);
        }
    }

    /**
     * The window width is derived from screenWidth. For example, 1080 * 57 / 72 = 855 px, and the
     * cover is then 855 / 1.9 = 450 px high.
     */
    private void adjustWindowSize() {
        int windowWidthPixels = AppConfig.getInstance().screenWidth * 57 / 72;
        WindowManager.LayoutParams lParams = getWindow().getAttributes();
        lParams.width = windowWidthPixels;
        lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Writing the params back applies the computed width, while the height follows the
        // content.
        getWindow().setAttributes(lParams);

        FrameLayout cover = findViewById(R.id.native_coverImage);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)cover.getLayoutParams();
        float whRatio = 1.9f;
        lp.height = (int)(windowWidthPixels / whRatio);
        cover.setLayoutParams(lp);
    }
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Registering here and removing in onDetachedFromWindow means the shared DownloadManager
		// only calls this listener while the dialog is on screen.
		DownloadManager.getInstance().addCallback(downloadListener);
		showAd();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		DownloadManager.getInstance().removeCallback(downloadListener);
        hideAd();
	}

	public void showAd() {
        // The placeholder shows and the ad view stays hidden until the listener's onLoaded reveals
        // it.
        adEmptyView.setVisibility(View.VISIBLE);
        adRootView.setVisibility(View.GONE);
        final Activity activity = getActivity();

        if(activity != null) {
            // Maps this layout's view ids to the title, icon, cover, description, button and
            // ad-choices parts of the ad inside adRootView.
            NativeAd nativeAd = new NativeAd.Builder(adRootView).setActivity(activity)
                    .setTitleId(R.id.native_title)
                    .setIconId(R.id.native_icon)
                    .setCoverId(R.id.native_coverImage)
                    .setDescId(R.id.native_description)
                    .setButtonId(R.id.native_titleForAdButton)
                    .setAdChoicesId(R.id.fb_adchoicesrootview)
                    .build();

            AdManager.AdListener listener = new AdManager.AdListener(){

                @Override
                public void onLoaded() {
                    // onLoaded may run off the main thread, so the view work is posted to the
                    // decor view; if the window or decor view is null, the ad is not revealed.
                    if (Util.isOnMainThread() == true) {
                        showAdAnimated();
                    } else if(getWindow() != null && getWindow().getDecorView() != null) {
                        getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                showAdAnimated();
                            }
                        });
                    }

                    if(DebugConfig.DEBUG) {
                        Log.e("xuan", "StickerAdDialog ad render setVisibilityAdViews");
                    }
                }

                @Override
                public void onFailed() {
                    if(DebugConfig.DEBUG) {
                        Log.e("xuan", "StickerAdDialog ad onFailed");
                    }
                }
            };

            // Slot 467 is requested again when it is not loaded, or when it is loaded but expired
            // or already shown. A loaded, fresh, unshown ad is reused without a new request, and
            // in every case the listener is then bound to this dialog's views.
            if (AdManager.isLoaded(467)) {
                if(AdManager.isExpired(467) || AdManager.isShowed(467)) {
                    /* Load the ad again */
                    AdManager.loadAd(activity.getApplicationContext(), 467, null);
                }
            } else {
                AdManager.loadAd(activity.getApplicationContext(), 467, null);
            }

            if(nativeAd != null) {
                AdManager.loadAdWithListener(467, nativeAd, listener);
            }
        } else {
            // Without an Activity, debug builds throw and other builds log and keep only the
            // placeholder.
            if(DebugConfig.DEBUG) {
                throw new IllegalArgumentException("StickerAdDialog can not get Activity please ensure to transinto android.app.Activity");
            } else {
                Log.e("xuan", "StickerAdDialog can not get Activity please ensure to transinto android.app.Activity");
            }
        }
    }

    /**
     * On detach a slot whose ad was shown is loaded again, so the next dialog does not get an ad
     * that has already been displayed; then the dialog's views leave the slot.
     */
    public void hideAd() {
        final Activity activity = getActivity();
        if(activity != null && AdManager.isShowed(467)) {
            AdManager.loadAd(activity.getApplicationContext(), 467, null);
        }
        // The release runs whether or not an Activity was found.
        AdManager.releaseAd(467);
    }

    /**
     * Drops the placeholder's subscription click first, so a tap during or after the slide-in no
     * longer opens that route.
     */
    private void showAdAnimated() {
        if(adEmptyView != null) {
            adEmptyView.setOnClickListener(null);
        }

        if(adRootView != null) {
            adRootView.setVisibility(View.VISIBLE);
            // RELATIVE_TO_SELF 1.0 starts the view one full own height lower, so a 300 px tall ad
            // view starts 300 px down and moves to 0 over 800 ms.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(800);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(adEmptyView != null) {
                        // INVISIBLE hides the placeholder but keeps its layout space, unlike GONE.
                        adEmptyView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            adRootView.startAnimation(translateAnimation);
        }
    }

    /**
     * A Dialog built with a theme wraps the given context in a themed ContextWrapper, so one
     * getBaseContext step reaches the constructor's context. Only one level is unwrapped, and any
     * result that is not an Activity gives null.
     */
    public Activity getActivity() {
		Context context = getContext();
    	if (context instanceof ContextWrapper) {
    		context = ((ContextWrapper) context).getBaseContext();
    	}
    	
    	if (context instanceof Activity) {
    		return (Activity) context;
    	}
    	
    	return null;
    }
	
	/**
	 * Holds the dialog weakly; each callback returns at once if the dialog has been collected, and
	 * otherwise acts only when matches accepts the id.
	 */
	private class StickerDownloadListener extends DownloadManager.ResourceDownloadCallback{
		private WeakReference<StickerAdDialog> dialogRef;
		
		public StickerDownloadListener(StickerAdDialog dialog, String downloadId){
			super(downloadId);
			dialogRef = new WeakReference<StickerAdDialog>(dialog);
		}
		
		@Override
		public void onDownloadSuccess(String id) {
			if(dialogRef == null || dialogRef.get() == null) return;
			
			if(matches(id)){
				// Moves to the finished state: downloaded text, progress 100 and the "use it"
				// label, which the percent-text click then treats as a close button.
				downloaded = true;
				
				if(statusText != null){
					statusText.setText(R.string.preview_bottom_downloaded);
				}
				if(progressBar != null){
					progressBar.setProgress(100);
				}
				if(percentText != null) {
					percentText.setText(R.string.preview_bottom_use_it);
				}
			}
		}

		@Override
		public void onDownloadProgress(String id, int progress) {
			if(dialogRef == null || dialogRef.get() == null) return;
			
			if(matches(id)){
				// Shows the percent row again after an earlier failure callback hid it.
				if(percentLayout != null && percentLayout.getVisibility() != View.VISIBLE) {
					percentLayout.setVisibility(View.VISIBLE);
				}
				if (statusText != null){
					statusText.setText(R.string.preview_bottom_downloading);
				}
                if(percentText != null) {
                    // The raw progress value is shown with a percent sign, for example 42 becomes
                    // "42%".
                    percentText.setText(progress + "%");
                }
				if(progressBar != null){
					progressBar.setProgress(progress);
				}
			}
		}

		@Override
		public void onDownloadFailed(String id, int code, String msg) {
			if(dialogRef == null || dialogRef.get() == null) return;
			
			// A failure shows the fail text and hides the percent row; a later progress callback
			// for the same id makes the row visible again.
			if(matches(id)){
				if(statusText != null){
					statusText.setText(R.string.download_fail);
				}
				if(percentLayout != null){
					percentLayout.setVisibility(View.GONE);
				}
			}
		}
	}
}
