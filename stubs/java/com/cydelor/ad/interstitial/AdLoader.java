/*
 * The listener must be set before load or show, since it is called without a null check. load sets
 * the loaded flag from the network's answer. show throws unless that flag is set, then clears it,
 * so each fill is shown once. destroy clears the flag and makes any answer still pending return
 * without calling the listener.
 */
package com.cydelor.ad.interstitial;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.ad.AdError;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.Placeholder;

/**
 * Stand-in for the ad SDK's full-screen (interstitial) ad of one slot. It loads through the
 * stand-in network and shows its placeholder ad full screen: the button clicks it, and closing
 * the screen closes the ad.
 */
public class AdLoader {
    private final Context context;
    private final int slot;
    private AdEventListener listener;
    private boolean loaded = false;
    private boolean destroyed = false;

    public AdLoader(Context context, int slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdSdk.getInstance().request(slot, new AdSdk.Answer() {
            @Override
            public void onAnswer(boolean filled) {
                if (destroyed) {
                    return;
                }
                loaded = filled;
                if (filled) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailed(new AdError("no fill for slot " + slot));
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            throw new IllegalStateException("no ad loaded for slot " + slot);
        }
        loaded = false;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Context themed = dialog.getContext();
        LinearLayout page = new LinearLayout(themed);
        page.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(themed);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageBitmap(Placeholder.image());
        page.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView label = new TextView(themed);
        label.setText(Placeholder.LABEL);
        page.addView(label);
        TextView title = new TextView(themed);
        title.setText(Placeholder.title(slot));
        page.addView(title);
        Button button = new Button(themed);
        button.setText(Placeholder.button(slot));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
                dialog.dismiss();
            }
        });
        page.addView(button);
        dialog.setContentView(page);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onAdClosed();
            }
        });
        dialog.show();
        listener.onAdOpened();
        listener.onAdImpression();
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
