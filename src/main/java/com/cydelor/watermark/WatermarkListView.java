/*
 * Builds its children once, in the constructor, from WatermarkProvider's list. Child 0 is the hide
 * button and child i is watermark i - 1, so list positions and child indices differ by one.
 * setCurrentIndex and the click handlers rely on that offset. A tap first highlights the item and
 * then reports the watermark and its list position.
 */
package com.cydelor.watermark;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.watermark.listener.OnWaterSelectedListener;
import com.melnetor.selfie.R;

import java.util.List;

/**
 * A row with the hide button and one item per watermark of WatermarkProvider ("none" first); the
 * current one is marked. A tap on an item selects it and tells the listener.
 */
public class WatermarkListView extends LinearLayout {
    /**
     * Child 0 of the row; the other children are the watermark items.
     */
    private final ImageView downButton;
    private OnWaterSelectedListener listener;

    public WatermarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        downButton = new ImageView(context);
        downButton.setId(R.id.watermark_list_down);
        downButton.setImageResource(R.drawable.watermark_btn_hide);
        addView(downButton);
        List<Watermark> watermarks = WatermarkProvider.getWatermarks();
        for (int i = 0; i < watermarks.size(); i++) {
            // Width 0 with weight 1 gives every watermark item an equal share of the space the
            // hide button leaves.
            addView(createItem(context, watermarks.get(i), i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private View createItem(Context context, final Watermark watermark, final int position) {
        View item;
        // The null entry at position 0 is the "none" choice, so it is shown as text rather than an
        // image.
        if (watermark == null) {
            TextView none = new TextView(context);
            none.setText(R.string.collage_watermark_none);
            none.setTextColor(Color.WHITE);
            none.setGravity(Gravity.CENTER);
            item = none;
        } else {
            ImageView image = new ImageView(context);
            image.setImageBitmap(watermark.getImage(getResources()));
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            item = image;
        }
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight changes even when no listener is set; the listener is optional and
                // is read at tap time, so it can be set after the view is built.
                setCurrentIndex(position);
                if (listener != null) {
                    listener.onWaterSelected(watermark, position);
                }
            }
        });
        return item;
    }

    /**
     * Takes a list position. The loop starts at child 1 to skip the hide button, so index 2
     * highlights child 3. An index with no matching item, such as -1, clears every highlight.
     */
    public void setCurrentIndex(int index) {
        for (int i = 1; i < getChildCount(); i++) {
            // 0x66FFFFFF is a translucent white, alpha 0x66.
            getChildAt(i).setBackgroundColor(i - 1 == index ? 0x66FFFFFF : Color.TRANSPARENT);
        }
    }

    public void setDownClickListener(OnClickListener listener) {
        downButton.setOnClickListener(listener);
    }

    public void setOnWaterSelectedListener(OnWaterSelectedListener listener) {
        this.listener = listener;
    }
}
