package com.melnetor.selfie.giftbox;

import android.app.Activity;
import android.view.View;

import com.melnetor.ads.AdRequestManager;
import com.melnetor.stat.StatApi;

/**
 * The gift box of an editor, for a user who has not paid: the box shows in its container, and a
 * tap on it loads and shows the editors' full-screen ad.
 */
public class GiftBoxView {
    /** The editors' full-screen ad slot (HomeAdManager's). */
    private static final int SLOT = 229;
    private View container;

    public GiftBoxView(final Activity activity, View container) {
        this.container = container;
        container.setVisibility(View.VISIBLE);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatApi.onEvent(activity, "giftbox_click");
                // A loaded ad is left for showCachedAd: it shows once loaded, or at once.
                AdRequestManager.getInstance().loadAndShow(activity, SLOT, "user_present_channel", new AdRequestManager.LoadCallback() {
                    @Override
                    public void onLoadSuccess() {
                        AdRequestManager.getInstance().showCachedAd(SLOT);
                    }

                    @Override
                    public void onLoadFailed() {
                    }
                });
                AdRequestManager.getInstance().showCachedAd(SLOT);
            }
        });
    }

    public void destroy() {
        container.setOnClickListener(null);
        container = null;
    }
}
