/*
 * Shows a promotional page with an animated image and a try button, both of which open the link
 * passed as the "uri" extra. onCreate builds the views, starts the animation and shrinks the image
 * to fit short layouts. onWindowFocusChanged runs after layout, when view positions are known, and
 * sizes the title area to fill the gap between the title and the image. openMarketLink prefers the
 * Play Store app and otherwise uses any viewer, logging the outcome, and onResume logs one show
 * event per activity instance.
 */
package com.melnetor.selfie;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melnetor.analytics.CategoryTracker;
import com.melnetor.util.MarketUtil;
import com.cydelor.common.utils.NetworkUtils;

import java.net.URLDecoder;
import java.util.HashMap;

public class SweetSelfieProActivity extends BaseActivity {

    private ImageView animImage;
    private RelativeLayout animLayout;
    private RelativeLayout titleLayout;
    private ImageView titleImage;
    private String linkUrl;
    /**
     * Set to false after the first logged show so later resumes of this instance log nothing.
     */
    private boolean firstShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet_selfie_pro);

        titleLayout = findViewById(R.id.small_title_rl);
        titleImage = findViewById(R.id.pro_title_big_tv1);
        findViewById(R.id.iv_pro_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        animImage = findViewById(R.id.pro_anim_iv);
        animImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarketLink();
            }
        });
        AnimationDrawable animationDrawable = (AnimationDrawable) (animImage.getDrawable());
        animationDrawable.start();

        findViewById(R.id.pro_btn_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarketLink();
            }
        });
        animLayout = findViewById(R.id.pro_anim_rl);

        // UNSPECIFIED specs measure the layout at its natural size, with no parent limit, because
        // it has not been laid out yet.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        animLayout.measure(w, h);
        int height = animLayout.getMeasuredHeight();
        // Below 676 px the image takes the full measured height and 0.74852073 times that as
        // width, e.g. 600 gives 449 by 600; taller layouts keep the image's own sizes.
        if (height < 676) {
            animImage.getLayoutParams().width = (int) (0.74852073F * height);
            animImage.getLayoutParams().height = height;
        }

        linkUrl = getIntent().getStringExtra("uri");
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs both when focus is gained and when it is lost, recomputing the title area from the
        // current window positions each time.
        super.onWindowFocusChanged(hasFocus);

        int[] location = new int[2];
        titleImage.getLocationInWindow(location);
        int titleTop = location[1];

        int[] animLocation = new int[2];
        animImage.getLocationInWindow(animLocation);
        int animTop = animLocation[1];

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        titleImage.measure(w, h);
        int titleHeight = titleImage.getMeasuredHeight();

        // Example: title top 100, title height 60 and image top 400 give a 240 px area between the
        // title's bottom and the image.
        int titleAreaHeight = animTop - (titleTop + titleHeight);
        titleLayout.getLayoutParams().height = titleAreaHeight;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        lp.height = titleAreaHeight;
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The area starts at the title's window y and spans the parent's width; setLayoutParams
        // requests a new layout so the change shows.
        lp.topMargin = titleTop;
        titleLayout.setLayoutParams(lp);
    }

    private void openMarketLink() {
        String uri = URLDecoder.decode(linkUrl);
        Uri url = Uri.parse(uri);
        String gpError  = "false";
        HashMap<String, String> param = new HashMap<>();
        param.put("link", uri);
        try {
            // With the Play Store installed the intent is limited to its package; otherwise an
            // ACTION_VIEW intent lets any app handle the link.
            if (MarketUtil.isAppInstalled(this, "com.android.vending")) {
                Intent it = new Intent();
                it.setData(url);
                it.setPackage("com.android.vending");
                startActivity(it);
                param.put("gp_install", String.valueOf(true));
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, url));
                param.put("gp_install", String.valueOf(false));
            }
        } catch (ActivityNotFoundException e) {
            // When no activity handles the intent, the user sees a toast, gp_install is left out
            // of the event and code_exception becomes true.
            gpError = "true";
            Toast.makeText(getApplicationContext(), R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
        }
        param.put("network", String.valueOf(NetworkUtils.isNetworkAvailable(getApplicationContext())));
        param.put("code_exception", gpError);
        CategoryTracker.onEvent(getApplicationContext(), "introduce_propage_btn_click", param);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String from = getIntent().getStringExtra("from");
        // A missing or empty from extra logs nothing and leaves firstShow true.
        if (!TextUtils.isEmpty(from) && firstShow) {
            CategoryTracker.onEvent(getApplicationContext(), "introduce_propage_show", "from", from);
            firstShow = false;
        }
    }
}
