/*
 * Shows a full-screen, non-cancelable dialog that binds the native ad for slot 246 into its
 * layout. If no icon image has appeared a second after loading, it shows a fallback icon. Its skip
 * view is the only close path here: it dismisses the dialog, marks the slot dismissed, and
 * requests a replacement on the home channel.
 */
package com.melnetor.ads.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.melnetor.ads.AdManager;
import com.melnetor.ads.AdRequestManager;
import com.melnetor.common.R;
import com.cydelor.ad.nativead.NativeAd;

public class SplashAdDialog extends Dialog {
    /**
     * Used for binding, for the dismissal mark and for the replacement request, so all three refer
     * to the same slot.
     */
    private int adSlotId = 246;

    public SplashAdDialog(Context context) {
        this(context, R.style.CleanView_Fullscreen);
    }

    public SplashAdDialog(Context context, int theme) {
        super(context, theme);
        // The back key and outside touches do not close the dialog, leaving the skip view as the
        // way out.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melnetor.selfie.R.layout.layout_start_up_ad_dialog);
        // Runs after setContentView because every lookup in initAd needs the inflated layout.
        initAd();
    }

    private void initAd() {
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        final ConstraintLayout adLayout = findViewById(com.melnetor.selfie.R.id.cl_ad_layout);
        NativeAd nativeAd = new NativeAd.Builder(adLayout)
                .setTitleId(com.melnetor.selfie.R.id.tv_ad_title)
                .setIconId(com.melnetor.selfie.R.id.iv_ad_icon)
                .setCoverId(com.melnetor.selfie.R.id.fl_native_img)
                .setDescId(com.melnetor.selfie.R.id.tv_ad_desc)
                .setButtonId(com.melnetor.selfie.R.id.tv_ad_button)
                .setAdChoicesId(com.melnetor.filter.R.id.fb_adchoicesrootview)
                .build();

        // The check is delayed one second after load, so an icon image that arrives within that
        // second counts as present and the fallback icon stays invisible.
        AdRequestManager.getInstance().loadAdWithListener(adSlotId, nativeAd, new AdManager.AdListener() {
            @Override
            public void onLoaded() {
                final ImageView iconView = findViewById(com.melnetor.selfie.R.id.iv_ad_icon);
                adLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(iconView.getDrawable() == null) {
                            findViewById(com.melnetor.selfie.R.id.iv_ad_icon_2).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(com.melnetor.selfie.R.id.iv_ad_icon_2).setVisibility(View.INVISIBLE);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onFailed() {
            }
        });

        adLayout.findViewById(com.melnetor.selfie.R.id.iv_ad_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is dismiss, then mark the slot dismissed, then request a new ad for
                // the same slot under HOME_CHANNEL.
                dismiss();
                AdManager.markDismissed(adSlotId);
                AdRequestManager.getInstance().requestAd(adSlotId, AdRequestManager.HOME_CHANNEL, null);
            }
        });
    }
}
