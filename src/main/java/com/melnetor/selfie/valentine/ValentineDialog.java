/*
 * Shows a promotional dialog whose window and inner views are sized as fixed proportions of the
 * screen width. A close control dismisses it, and the caller supplies the click handler for the
 * join control. While the dialog is attached to a window, a hand image bobs up and down
 * repeatedly: attaching starts the motion and detaching stops it. The animating flag keeps start
 * from restarting a running animation.
 */
package com.melnetor.selfie.valentine;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.common.R;
import com.melnetor.util.DensityUtil;

public class ValentineDialog extends Dialog {
	
	private ImageView handImage = null;
	private View joinButton = null;
	private boolean animating = false;
	
	public ValentineDialog(Context context, int theme) {
		super(context, theme);
		initViews();
	}
	
	
	public ValentineDialog(Context context) {
		this(context, R.style.AlterDialog);
	}
	
	
	private void initViews(){
		setContentView(R.layout.layout_valentinedialog);
		joinButton = findViewById(R.id.rl_joinbtn);
		handImage = findViewById(R.id.iv_handpress);
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		
		// Sizes scale from a 720-wide reference. On a 1440-pixel screen, the dialog is 1306 wide,
		// the container 602*1306/653 = 1204 wide and 698*1204/602 = 1396 tall, and the top image
		// 1204/1.6957747, about 710, tall.
		int dialogWidth = 653 * screenWidth / 720;
		
		WindowManager.LayoutParams lpWindow = getWindow().getAttributes();
		lpWindow.width = dialogWidth;
		lpWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The window width takes effect only once the changed attributes are set back on the
        // window.
        getWindow().setAttributes(lpWindow);
        
        
        int containerWidth = 602 * dialogWidth / 653;
        RelativeLayout mainContent = findViewById(R.id.rl_maincontent);
        ViewGroup.LayoutParams lpContent = mainContent.getLayoutParams();
        lpContent.width = containerWidth;
        lpContent.height = 698 * lpContent.width / 602;
        mainContent.setLayoutParams(lpContent);
        
        View topBgImage = findViewById(R.id.iv_topbg);
        ViewGroup.LayoutParams lpTop = topBgImage.getLayoutParams();
        lpTop.width = lpContent.width;
        lpTop.height = (int)(lpTop.width / 1.6957747f);
        topBgImage.setLayoutParams(lpTop);
        
        View closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}
	
	/**
	 * Does nothing if the layout lacks the join view; calling it again replaces the earlier
	 * listener.
	 */
	public void setJoinClickListener(View.OnClickListener listener){
		if (joinButton != null){
			joinButton.setOnClickListener(listener);
		}
	}
	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		startHandAnimation();
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		stopHandAnimation();
	}
	
	
	private void startHandAnimation(){
		// Prevents a second attach from restarting the motion while it is already running.
		if (animating){
			return;
		}
		if (null != handImage){
			animating = true;
			handImage.clearAnimation();
			// Moves the hand 10 dp down over 500 ms, then back, repeating until the animation is
			// cleared.
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, DensityUtil.dp2px(getContext(), 10.0f));
			translateAnimation.setDuration(500);
			translateAnimation.setRepeatMode(Animation.REVERSE);
			translateAnimation.setRepeatCount(Animation.INFINITE);
			handImage.startAnimation(translateAnimation);
		}
	}
	
	
	private void stopHandAnimation(){
		// Only clears when a start actually happened, so the flag and the view stay in step.
		if (animating){
			animating = false;
			if (null != handImage){
				handImage.clearAnimation();
			}
		}
	}

}
