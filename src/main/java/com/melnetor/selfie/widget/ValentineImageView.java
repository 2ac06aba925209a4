/*
 * Animates an image view through two lip frame drawables, switching every 500 ms while the view is
 * visible. A self-reposting runnable draws the frames; visibility changes start or stop it and
 * detaching from the window stops it, while the animating flag keeps repeated starts or stops from
 * doing anything.
 */
package com.melnetor.selfie.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;

public class ValentineImageView extends ImageView {

    private int[] lipFrames;
    {
        lipFrames = new int[]{R.drawable.ic_lips_frame_0_selector, R.drawable.ic_lips_frame_1_selector};
    }
    /**
     * Keeps counting across stops, so a restart resumes from the frame reached rather than from
     * the first.
     */
    private int frameIndex = 0;

    private Runnable frameSwitcher = new Runnable() {

        @Override
        public void run() {
            // Reposts only while animating, so clearing the flag ends the loop even if a run is
            // already queued.
            if(animating) {
                setImageResource(lipFrames[frameIndex++ % lipFrames.length]);
                postDelayed(frameSwitcher, 500l);
            }
        }
    };
    private boolean animating = false;

    public ValentineImageView(Context context) {
        super(context);
        initView();
    }

    public ValentineImageView(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ValentineImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    private void initView() {

    }

    /**
     * Example: with frameIndex 0, frame 0 shows at once and again on the first run 500 ms later,
     * which moves frameIndex to 1; frame 1 follows after another 500 ms.
     */
    public void startAnimator() {
        if(animating) return;
        int index = frameIndex % lipFrames.length;
        setImageResource(lipFrames[index]);
        animating = true;
        postDelayed(frameSwitcher, 500l);
        if (AppConfig.debug) {
            Log.e("selfie_debug","valentine mainpage startAnimator");
        }
    }

    public void stopAnimator() {
        if(!animating) return;
        animating = false;
        removeCallbacks(frameSwitcher);
        if (AppConfig.debug) {
            Log.e("selfie_debug","valentine mainpage stopAnimator");
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (AppConfig.debug) {
            Log.e("selfie_debug","valentine mainpage visibility = "+visibility+", getVisibility = "+getVisibility());
        }
        // Decides from this view's own visibility rather than the visibility argument, which can
        // belong to an ancestor.
        if (getVisibility() == View.VISIBLE) {
            startAnimator();
        } else {
            stopAnimator();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending runnable so the loop does not keep going for a view that is no
        // longer in a window.
        stopAnimator();
    }
}
