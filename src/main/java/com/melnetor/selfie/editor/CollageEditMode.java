/*
 * Builds the editing screen for a collage and handles its buttons. It inflates bar and button
 * layouts into containers inherited from BaseViewMode, then sends its buttons' taps through one
 * shared click listener that cycles border widths, saves, shares or closes the activity. Capture
 * mode saves in place and hides the share and save icons. Normal mode swaps the bottom bar for
 * share-oriented buttons. Watermark placement waits for the CollageView layout callback, which
 * caches the collage top and aspect that later watermark picks reuse. A clickLocked flag, checked
 * first in the listener, drops taps while it is set.
 */
package com.melnetor.selfie.editor;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.collage.CollageView;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.KeyFlagUtil;
import com.melnetor.ads.home.HomeAdManager;
import com.melnetor.selfie.R;
import com.melnetor.selfie.camera.RotateImageView;
import com.melnetor.selfie.viewmode.BaseViewMode;
import com.melnetor.share.ShareActivity;
import com.melnetor.stat.StatApi;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;
import com.cydelor.mediabridgelib.bean.watermark.WatermarkUtil;
import com.cydelor.watermark.WatermarkListView;
import com.cydelor.watermark.WatermarkProvider;
import com.cydelor.watermark.listener.OnWaterSelectedListener;

import java.util.HashMap;

public class CollageEditMode extends BaseViewMode {
    /**
     * Fixed at construction; it selects which layout initViews builds and what the capture button
     * does on tap.
     */
    private boolean captureMode = false;
    /**
     * Set around save and share calls; while true, the click listener returns before reading the
     * view id, so no action and no stat event happen.
     */
    private boolean clickLocked = false;

    private RelativeLayout bottomBtnLayout;
    private RotateImageView borderButton;
    private RotateImageView preEditorBackButton;
    private RelativeLayout saveTipsLayout;

    // state for watermark
    private int collageTop;
    /**
     * Filled only by the CollageView layout callback. Until then collageTop is 0 and collageAspect
     * is 0f, and applyWatermark would position against those defaults.
     */
    private float collageAspect;

    public CollageEditMode(CollageActivity collageActivity, boolean isCaptureMode) {
        super(collageActivity);

        // Stored in the inherited field, which the rest of the class casts back to CollageActivity
        // to reach collageView and saveCollage.
        activity = collageActivity;
        captureMode = isCaptureMode;
        initViews();
    }

    /**
     * Icons for border levels 0 to 3, indexed by borderIndex. That is the same number passed to
     * setBorderLevel, so entry 0 is the no-border state.
     */
    private int [] borderResIds = {
            R.drawable.ic_camera_collage_nobound_selector  ,
            R.drawable.ic_camera_collage_bound_small_selector ,
            R.drawable.ic_camera_collage_bound_middle_selector ,
            R.drawable.ic_camera_collage_bound_large_selector
    };
    /**
     * Starts at 1, the small border, and is applied to the collage during initViews.
     */
    private int borderIndex = 1;

    private void initViews() {
        View.inflate(activity, R.layout.view_collage_mode_normal_top, topContainer);

        View.inflate(activity, R.layout.view_mode_collage_right_btn, rightContainer);
        View.inflate(activity, R.layout.view_mode_collage_left_btn, leftContainer);
        View.inflate(activity, R.layout.view_collage_mode_capture_bottom_list, bottomContainer);
        // setElevation exists only from Lollipop on, so older devices keep the layout's own top
        // bar look.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            topBar.setBackgroundColor(Color.WHITE);
            topBar.setElevation(DensityUtil.dp2px(activity, 4.0F));
        }

        bottomContainer.findViewById(R.id.ctshuffle).setVisibility(View.GONE);

        // In normal mode the main button shares; in capture mode it shows a done icon and saves in
        // place (see the takePic case).
        if(!captureMode)
            captureButton.setImageResource(R.drawable.share_normal);
        else
            captureButton.setImageResource(R.drawable.pre_editor_done_selector);

        captureButton.setOnClickListener(clickListener);

        // First bound to the right container's button. Normal mode re-binds this field further
        // down to the button in the rebuilt bottom bar.
        borderButton = rightContainer.findViewById(R.id.paddingButton);
        applyBorder(borderIndex);
        borderButton.setOnClickListener(clickListener);


        shareImageView = topContainer.findViewById(R.id.share_image);

        shareImageView.setOnClickListener(clickListener);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            shareImageView.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);

        backImageView = topContainer.findViewById(R.id.back_image);
        backImageView.setOnClickListener(clickListener);
        // Kept invisible rather than gone, so it still holds its space in the top bar.
        backImageView.setVisibility(View.INVISIBLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            backImageView.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);

        saveImageView = topContainer.findViewById(R.id.iv_save_img);
        saveImageView.setOnClickListener(clickListener);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            saveImageView.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);

        if(captureMode) {
            shareImageView.setVisibility(View.INVISIBLE);
            saveImageView.setVisibility(View.INVISIBLE);
            applyCaptureLayout();
        }

        // Raised above its siblings so the bottom buttons are not covered by other views in the
        // root layout.
        rootView.findViewById(R.id.bottom_btn_rl).bringToFront();
        contentLayout.setBackgroundColor(Color.WHITE);

        preEditorBackButton = leftContainer.findViewById(R.id.pre_editor_back);

        if(!captureMode) {
            bottomBtnLayout = rootView.findViewById(R.id.bottom_btn_rl);
            // Existing children are cleared before inflating, so the normal-mode bar replaces the
            // capture-mode buttons instead of stacking on them.
            bottomBtnLayout.removeAllViews();
            View.inflate(activity, R.layout.view_mode_collage_bottom_btn, bottomBtnLayout);


            borderButton = (RotateImageView) bottomBtnLayout
                    .findViewById(R.id.paddingButton);
            borderButton.setOnClickListener(clickListener);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                borderButton.setBackgroundResource(R.drawable.ripple_round_bg);

            bottomBtnLayout.findViewById(R.id.iv_sure).setOnClickListener(clickListener);

            // Re-pointed to the back button in the new bottom bar. The listener is attached after
            // this branch, so it lands on whichever view is current for the mode.
            preEditorBackButton = (RotateImageView) bottomBtnLayout
                    .findViewById(R.id.pre_editor_back);


            KeyFlagUtil.setFlag(activity.getApplicationContext(), "sFUstampKe");

            // Applied again after the bar is rebuilt; setBorderLevel receives the same index 1 as
            // before.
            applyBorder(borderIndex);
        }
        preEditorBackButton.setOnClickListener(clickListener);

        initSaveTips();

        initWatermark();
        if(!captureMode)
            showEditControls(true);
    }

    @Override
    public View getView() {
        return rootView;
    }

    private Runnable hideSaveTipsTask;

    /**
     * Must run before showSaveTips, which uses both saveTipsLayout and the hide task created here.
     */
    private void initSaveTips() {
        saveTipsLayout = bottomContainer.findViewById(R.id.rl_save_tips);
        hideSaveTipsTask = new Runnable() {
            @Override
            public void run() {
                hideSaveTips();
            }
        };
    }

    protected void showSaveTips() {
        // A second save while the tip is showing neither restarts the animation nor extends its
        // timer.
        if(saveTipsLayout.getVisibility() == View.VISIBLE)
            return;

        saveTipsLayout.setVisibility(View.VISIBLE);
        if (pushInAnimation == null) {
            pushInAnimation = AnimationUtils.loadAnimation(config.context, R.anim.push_in);
        }
        saveTipsLayout.startAnimation(pushInAnimation);

        // getHandler returns null when the view is not attached. In that case no hide is scheduled
        // and the tip stays until hideSaveTips is called another way.
        Handler handler = rootView.getHandler();
        if(handler != null) {
            // Any earlier pending hide is dropped, so exactly one hide runs 2000 ms after this
            // show.
            handler.removeCallbacks(hideSaveTipsTask);
            handler.postDelayed(hideSaveTipsTask, 2000L);
        }
    }

    private void hideSaveTips() {
        if(saveTipsLayout.getVisibility() != View.VISIBLE)
            return;

        // The view is set to GONE before the push_out animation starts. startAnimation still runs
        // the animation on the view.
        saveTipsLayout.setVisibility(View.GONE);
        if (pushOutAnimation == null) {
            pushOutAnimation = AnimationUtils.loadAnimation(config.context, R.anim.push_out);
        }
        saveTipsLayout.startAnimation(pushOutAnimation);
    }

    /**
     * Passes the index straight to the collage, where 0 means no border and 1 to 3 are the sizes
     * matching borderResIds.
     */
    public void applyBorder(int index) {
        try {
            ((CollageActivity) activity).collageView.setBorderLevel(index);
        }
        catch (NullPointerException npe) {
            // In case the collage view is not created yet
        }
    }

    public void hideBorder() {
        try {
            ((CollageActivity) activity).collageView.setBorderLevel(0);
        }
        catch (NullPointerException npe) {
            // In case the collage view is not created yet
        }

        // bottomBtnLayout is assigned only in normal mode, so the separator lookup is guarded by
        // the same captureMode check.
        borderButton.setVisibility(View.GONE);
        if(!captureMode)
            bottomBtnLayout.findViewById(R.id.collage_button_seperator).setVisibility(View.GONE);
    }

    /**
     * Saves first, then opens ShareActivity with the saved image's Uri as data and its file path
     * as an extra, under request code 233. The capture button's pressed icon is reset only when
     * the save reports back.
     */
    private void shareCollage() {
        ((CollageActivity) activity).saveCollage(new CollageActivity.SaveCallback() {
            @Override
            public void onSaveResult(String path, Uri imgUri) {
                HomeAdManager.showNativeAd(activity, null, null);
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.setData(imgUri);
                intent.putExtra("shareImagePath", path);
                activity.startActivityForResult(intent, 233);
                captureButton.setImageResource(R.drawable.share_normal);
            }
        });
    }

    //////////////////////////////// Watermark related
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void  initWatermark() {
        watermarkListView = rootView.findViewById(R.id.watermark_list);
        // setLayoutDirection needs API 17, which is why the method carries the TargetApi
        // annotation. The list mirrors the app's right-to-left setting.
        watermarkListView.setLayoutDirection(AppConfig.isRtlLayout() ? View.LAYOUT_DIRECTION_RTL:View.LAYOUT_DIRECTION_LTR);
        // With an index of 0 or below, none of the listeners below are registered and both
        // animations stay null.
        if (config.getWatermarkIndex() > 0) {
            pushInAnimation = AnimationUtils.loadAnimation(config.context, R.anim.push_in);
            pushOutAnimation = AnimationUtils.loadAnimation(config.context, R.anim.push_out);

            // Positioning watermark once the collage layout is done
            ((CollageActivity) activity).collageView.setOnLayoutParamsDoneListener(new CollageView.OnLayoutParamsDoneListener() {
                @Override
                public void onLayoutParamsDone(int collageTop, float collageAspect) {
                    CollageEditMode.this.collageTop = collageTop;
                    CollageEditMode.this.collageAspect = collageAspect;

                    // Positioning
                    Watermark watermark = WatermarkProvider.getWatermarks().get(config.getWatermarkIndex());
                    ((CollageActivity) activity).collageView.setWaterMark(config.getWatermarkIndex() == 0 ? null : watermark);

                    RectF collageViewRect = new RectF(
                            ((CollageActivity) activity).collageView.getLeft(),
                            ((CollageActivity) activity).collageView.getTop(),
                            ((CollageActivity) activity).collageView.getRight(),
                            ((CollageActivity) activity).collageView.getBottom());

                    RectF rect = WatermarkUtil.getCollageWatermarkPosition(CollageEditMode.this.collageTop, CollageEditMode.this.collageAspect, watermark, activity.getResources());
                    RelativeLayout.LayoutParams lp =
                            (RelativeLayout.LayoutParams) watermarkView.getLayoutParams();
                    lp.leftMargin = (int) rect.left;
                    lp.topMargin = (int) rect.top;
                    lp.width = (int) rect.width();
                    lp.height = (int) rect.height();

                    watermarkView.setVisibility(View.VISIBLE);
                    // With index 0 the view is made visible but fully transparent, so it keeps its
                    // layout slot while showing nothing.
                    if (config.getWatermarkIndex() == 0)
                        watermarkView.setAlpha(0);
                }
            });

            watermarkListView.setCurrentIndex(config.getWatermarkIndex());

            watermarkListView.setDownClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideWatermarkList();
                }
            });

            watermarkListView.setOnWaterSelectedListener(new OnWaterSelectedListener() {
                @Override
                public void onWaterSelected(Watermark watermark, int position) {
                    // Position 0 is the "none" entry. The collage watermark is cleared and the
                    // overlay is hidden through alpha, not visibility.
                    if(position == 0) {
                        ((CollageActivity) activity).collageView.setWaterMark(null);
                        watermarkView.setAlpha(0);
                    }
                    else {
                        watermarkView.setAlpha(255);
                        applyWatermark(watermark);
                    }
                    // Stores the watermark's place in the provider's list, not the adapter
                    // position; indexOf yields -1 if the watermark is absent.
                    config.setWatermarkIndex(WatermarkProvider.getWatermarks().indexOf(watermark));
                }
            });
        }
    }

    private void applyWatermark(Watermark watermark) {
        CollageView collageView = ((CollageActivity) activity).collageView;
        // Uses the top and aspect cached by the layout callback, so a pick made before the first
        // layout is positioned from the zero defaults.
        RectF rect = WatermarkUtil.getCollageWatermarkPosition(collageTop, collageAspect, watermark, activity.getResources());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) watermarkView.getLayoutParams();
        lp.leftMargin = (int) rect.left;
        lp.topMargin = (int) rect.top;
        lp.width = (int) rect.width();
        lp.height = (int) rect.height();
        // The edited params are set back on the view so it lays out again at the new margins and
        // size.
        watermarkView.setLayoutParams(lp);
        watermarkView.setVisibility(View.VISIBLE);

        collageView.setWaterMark(watermark);
    }

    public void hideWatermarkList() {
        // Hides the list only when it is showing, so repeated calls do not replay the push_out
        // animation.
        if(watermarkListView != null && watermarkListView.getVisibility() == View.VISIBLE) {
            watermarkListView.setVisibility(View.GONE);
            watermarkListView.startAnimation(pushOutAnimation);
        }
    }

    /**
     * Wall-clock time in ms of the last accepted top-bar share tap, used to drop a second tap
     * within the double-tap timeout.
     */
    public long lastShareTime = 0;

    private ImageView shareImageView;
    private ImageView backImageView;
    private ImageView saveImageView;

    protected Animation pushInAnimation = null;
    protected Animation pushOutAnimation = null;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(clickLocked)
                return;

            String event = null;
            HashMap<String, String> map = new HashMap<String, String>();
            switch (v.getId()) {
                case R.id.paddingButton:
                    // Cycles through the four levels. For example, from 3: 3 + 1 = 4, and 4 % 4 =
                    // 0, the no-border icon and level, then 1 on the next tap.
                    borderIndex ++;
                    borderIndex = borderIndex % borderResIds.length;
                    borderButton.setImageResource(borderResIds[borderIndex]);

                    applyBorder(borderIndex);

                    event = "collage_click_border";
                    break;
                case R.id.takePic:
                    // Capture mode saves without sharing and breaks before setting an event, so no
                    // stat is logged for this tap. Taps stay locked until the save callback runs.
                    if(captureMode) {
                        clickLocked = true;
                        ((CollageActivity) activity).saveCollage(new CollageActivity.SaveCallback() {
                            @Override
                            public void onSaveResult(String path, Uri imgUri) {
                                ((CollageActivity) activity).showSaveToast();
                                clickLocked = false;
                            }
                        });
                        break;
                    }
                    // Shown as pressed until shareCollage's save callback restores the normal
                    // icon.
                    captureButton.setImageResource(R.drawable.share_pressed);

                    shareCollage();

                    event = "collage_click_share";
                    break;
                case R.id.share_image:
                    // Ignores a repeat tap. For example, with a 300 ms timeout, a tap 200 ms after
                    // the last accepted one is dropped without updating lastShareTime.
                    if(System.currentTimeMillis() - lastShareTime <= ViewConfiguration.getDoubleTapTimeout())
                        break;

                    lastShareTime = System.currentTimeMillis();
                    // The lock covers only the shareCollage call itself; it is cleared as soon as
                    // that call returns.
                    clickLocked = true;

                    shareCollage();

                    clickLocked = false;
                    event = "collage_click_share";
                    break;
                case R.id.pre_editor_back:
                    try {
                    // An IllegalStateException from finish is printed and swallowed, so this back
                    // tap logs no stat event.
                    activity.finish();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.back_image:
                    activity.finish();
                    event = "collage_click_back";
                    break;
                case R.id.iv_sure:
                    clickLocked = true;
                    shareCollage();
                    clickLocked = false;
                    event = "collage_click_share";
                    break;
                case R.id.iv_save_img:
                     // Unlike the share cases, the lock is released inside the save callback, so
                     // taps are ignored until the save reports back and the tip appears.
                     clickLocked = true;
                     ((CollageActivity) activity).saveCollage(new CollageActivity.SaveCallback() {
                        @Override
                        public void onSaveResult(String savePath, Uri imgUri) {
                            showSaveTips();
                            clickLocked = false;
                        }
                     });
                    event = "collage_click_save";
                    config.getWatermarkIndex();
                    break;
            }

            // Only cases that set an event are counted, so back-button taps and capture-mode saves
            // send nothing to StatApi.
            if(event != null)
                StatApi.onEvent(config.context, event);
        }
    };

    @Override
    public boolean onBackClick() {
        // An open watermark list uses up the back press. It is hidden at once without the push_out
        // animation, and the mode's own back handling is skipped.
        if(watermarkListView != null && watermarkListView.getVisibility() == View.VISIBLE) {
            Log.i("CollageEditMode", "null");
            watermarkListView.setVisibility(View.GONE);
            return true;
        }
        return super.onBackClick();
    }
}
