package com.cydelor.advanceeditor.view;

import android.content.Context;

/** An option of the panel's lists: the option's icon above its name, with the tab's tags. */
public class MainItem extends EditorTitleItem {

    public MainItem(Context context) {
        super(context);
    }

    public void setImage(int drawableRes) {
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
    }

    /** Clears what a recycled item showed for its previous option. */
    public void reset() {
        titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        setNamePressed(false);
        setTypeTag(1);
    }
}
