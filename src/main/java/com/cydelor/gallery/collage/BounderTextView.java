package com.cydelor.gallery.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melnetor.selfie.R;

/** The border control: each tap moves the cells' spacing to the next level, 0 to 3 and round. */
public class BounderTextView extends TextView implements View.OnClickListener {

    public interface OnBounderListener {
        void onBounderChanged(int border);
    }

    private OnBounderListener listener;
    private int level;

    public BounderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        reset();
    }

    public void setListener(OnBounderListener listener) {
        this.listener = listener;
    }

    /** Back to level 1, the grid templates' own. */
    public void reset() {
        level = 1;
        setText(getResources().getString(R.string.collage_border, level));
    }

    @Override
    public void onClick(View v) {
        level = (level + 1) % 4;
        setText(getResources().getString(R.string.collage_border, level));
        if (listener != null) {
            listener.onBounderChanged(level);
        }
    }
}
