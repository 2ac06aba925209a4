package com.cydelor.ad.nativead;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.ad.Placeholder;

/**
 * Stand-in for the ad SDK's native ad views under their obfuscated name (NativeAd extends it): a
 * root view and the ids of the views inside it that a native ad is drawn into.
 */
public class i {
    View root;
    int titleId;
    int iconId;
    int coverId;
    int buttonId;
    int adChoicesId;

    /**
     * Stand-in only: draws the slot's placeholder ad into the views, the image into the icon and
     * into the cover container, the word "Ad" into the AdChoices container, the title and the button
     * text.
     */
    public void render(int slot) {
        TextView title = root.findViewById(titleId);
        if (title != null) {
            title.setText(Placeholder.title(slot));
        }
        TextView button = root.findViewById(buttonId);
        if (button != null) {
            button.setText(Placeholder.button(slot));
        }
        ImageView icon = root.findViewById(iconId);
        if (icon != null) {
            icon.setImageBitmap(Placeholder.image());
        }
        ViewGroup cover = root.findViewById(coverId);
        if (cover != null) {
            ImageView image = new ImageView(root.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageBitmap(Placeholder.image());
            cover.removeAllViews();
            cover.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ViewGroup adChoices = root.findViewById(adChoicesId);
        if (adChoices != null) {
            TextView label = new TextView(root.getContext());
            label.setText(Placeholder.LABEL);
            label.setTextColor(Color.BLACK);
            label.setBackgroundColor(Color.WHITE);
            adChoices.removeAllViews();
            adChoices.addView(label);
        }
    }
}
