package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The download bar of a resource's preview: a horizontal bar from 0 to 100. */
public class PreviewBottomProgressView extends ProgressBar {

    public PreviewBottomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
