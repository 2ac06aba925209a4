package com.melnetor.selfie.viewmode;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cydelor.watermark.WatermarkListView;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;

/**
 * A panel of controls laid over a camera or editor screen (layout view_mode_base): the top bar,
 * the bottom panel with the capture button between the left and right containers, the watermark
 * frame and the watermark list. A mode fills the containers with its own buttons. A tap on the
 * watermark frame opens the watermark list.
 */
public class BaseViewMode {
    protected Activity activity;
    protected AppConfig config = AppConfig.getInstance();
    protected View rootView;
    protected View topBar;
    protected View contentLayout;
    protected ViewGroup topContainer;
    protected ViewGroup leftContainer;
    protected ViewGroup rightContainer;
    protected ViewGroup bottomContainer;
    protected ImageView captureButton;
    protected ImageView watermarkView;
    protected WatermarkListView watermarkListView;

    public BaseViewMode(Activity activity) {
        this.activity = activity;
        rootView = View.inflate(activity, R.layout.view_mode_base, null);
        topBar = rootView.findViewById(R.id.view_mode_top_bar);
        contentLayout = rootView.findViewById(R.id.view_mode_content);
        topContainer = rootView.findViewById(R.id.view_mode_top_container);
        leftContainer = rootView.findViewById(R.id.view_mode_left_container);
        rightContainer = rootView.findViewById(R.id.view_mode_right_container);
        bottomContainer = rootView.findViewById(R.id.view_mode_bottom_container);
        captureButton = rootView.findViewById(R.id.takePic);
        watermarkView = rootView.findViewById(R.id.view_mode_watermark);
        watermarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watermarkListView != null && watermarkListView.getVisibility() != View.VISIBLE) {
                    watermarkListView.setVisibility(View.VISIBLE);
                    watermarkListView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_in));
                }
            }
        });
    }

    public View getView() {
        return rootView;
    }

    /** True when the mode used the back key itself. */
    public boolean onBackClick() {
        return false;
    }

    /** Shows or hides the top bar with the editing actions. */
    public void showEditControls(boolean show) {
        topBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** For a picture taken for another app: only the capture button and the side buttons stay. */
    public void applyCaptureLayout() {
        bottomContainer.setVisibility(View.GONE);
    }

    /** Lays the panel out again for a new picture. */
    public void update() {
        rootView.requestLayout();
    }

    /** The panel leaves the screen. */
    public void destroy() {
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /** The panel holds no ad of its own. */
    public void clearAdView() {
    }
}
