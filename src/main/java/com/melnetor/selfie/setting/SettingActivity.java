/*
 * Builds the settings screen: it binds a fixed list of tappable rows and five toggle switches to
 * stored preferences in mConfig, shows either a VIP card or a purchase prompt, and routes row taps
 * to sub-screens, dialogs, sharing, rating and logout. onCreate wires the views, then the
 * switches, then reads the billing inventory. onResume re-reads every preference into the switches
 * and refreshes the VIP card, so values changed while the screen was away show on return. A toggle
 * can change from its row or from its switch; the row path writes the preference first, so the
 * switch listener finds nothing to do and skips a second write.
 */
package com.melnetor.selfie.setting;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.account.LoginManager;
import com.melnetor.analytics.EventLogger;
import com.melnetor.analytics.ParamEventLogger;
import com.melnetor.util.BillingHelper;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.RateUtil;
import com.melnetor.util.ChannelUtil;
import com.melnetor.selfie.BaseLoginActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.valentine.DialogFactory;
import com.melnetor.selfie.setting.feedback.FeedbackActivity;
import com.melnetor.selfie.subscribe.SubscribeActivity;
import com.melnetor.selfie.subscribe.SubscribeManager;
import com.melnetor.stat.StatApi;
import com.kyleduo.switchbutton.SwitchButton;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.ChallengeHelper;
import com.cydelor.common.utils.DimenUtil;
import com.cydelor.login.UserInfo;
import com.cydelor.common.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Activity that is also the click listener for the back button, every row in settingRowIds and
 * four of the five switches; onClick dispatches these taps by view id.
 */
public class SettingActivity extends BaseLoginActivity implements View.OnClickListener {
    /**
     * Filled in initViews with one entry per id in settingRowIds, at the same index.
     */
    private RelativeLayout[] menuRows;
    private ImageView backButton;
    private ImageView newCheckImage;
    private Dialog loadingDialog;
    private ImageView realtimeBeautyNewCheckImage;
    private SharedPreferences umengFbPrefs;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout vipPayLayout;
    private RelativeLayout notPayLayout;
    private TextView expirationDateView;
    private TextView productDescView;
    /**
     * Row ids that initViews looks up and wires to onClick. Each must exist in setting_activity,
     * because the lookup result is used without a null check. Adding an id here routes its taps to
     * onClick, which still needs a matching case.
     */
    private int[] settingRowIds = new int[] {
            R.id.rl_pay_for_ad, R.id.model_home_open_rl,
            R.id.save_image_rl, R.id.watermark_rl, R.id.mirror_rl,
            R.id.feed_back_rl, R.id.check_version_rl, R.id.love_me_rl,
            R.id.model_filter_share_rl, R.id.model_adjust_camera_rl,
            R.id.fastselfiemode_rl, R.id.realtimebeauty_rl,
            R.id.settint_about, R.id.settint_fqa, R.id.rl_login_out
    };

    /**
     * Each switch mirrors one boolean preference; its state and background color are set from
     * mConfig in initSwitches and again in syncSwitches.
     */
    private SwitchButton homeOpenSwitch = null;
    private SwitchButton saveOriginSwitch = null;
    private SwitchButton placeholderSwitch = null;
    private SwitchButton mirrorSwitch = null;
    private SwitchButton fastSelfieSwitch = null;
    private SwitchButton realtimeEffectSwitch = null;

    private Inventory billingInventory = null;
    private Dialog logoutDialog = null;

    /**
     * Counts taps on the title; every third tap shows a toast with the support email.
     */
    private int titleClickCount = 0;
    /**
     * Set by updateVipCard from the stored VIP flag or, failing that, the subscription state.
     */
    private boolean isVip = false;

    /**
     * Cancelled, when non-null, in onPause and when real-time effects are switched back on.
     */
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);

        // Order matters: initSwitches needs the content view set above, and updateVipCard in
        // onResume relies on vipPayLayout, notPayLayout and expirationDateView, which initViews
        // assigns.
        initViews();
        initSwitches();
        checkPurchase();
    }

    private void initViews() {
        adjustPayBannerSize();

        vipPayLayout = findViewById(R.id.ll_pay_for_ad);
        notPayLayout = findViewById(R.id.ll_not_pay_for_ad);
        expirationDateView = findViewById(R.id.tv_expriation_date);
        productDescView = findViewById(R.id.product_desc_view);
        // Builds a three-line description with each line prefixed by "-".
        productDescView.setText("-" + getString(R.string.Vipcard_text1) + "\n-"
                + getString(R.string.Vipcard_text2) + "\n" + "-" + getString(R.string.Vip_card_text4));
        // The expiration text is set only when it differs from the fixed marker string; for the
        // marker the view keeps its layout text here, and updateVipCard later shows a string
        // resource instead.
        if(!"永久使用".equals(AppConfig.getInstance().getExpirationDate())) {
            expirationDateView.setText(AppConfig.getInstance().getExpirationDate());
        }

        findViewById(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: taps 1 and 2 do nothing, tap 3 shows the toast, then taps 6, 9 and so
                // on.
                titleClickCount++;
                if (titleClickCount % 3 == 0) {
                    String email = "support@app.example";
                    ToastUtil.showToast(SettingActivity.this, email);
                }
            }
        });
        // With false the method returns without touching the stored flag; only the watermark row
        // passes true.
        clearWatermarkNewDot(false);

        backButton = findViewById(R.id.setting_back_btn);
        backButton.setOnClickListener(this);

        // On API 21 and up the back button gets a ripple background; older versions hide the top
        // line view instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        } else {
            View topView = findViewById(R.id.top_line);
            topView.setVisibility(View.GONE);
        }

        newCheckImage = findViewById(R.id.new_check_image);
        newCheckImage.setVisibility(View.GONE);

        realtimeBeautyNewCheckImage = findViewById(R.id.realtime_beauty_new_check_image);

        // Restricted channels lose the save-image, watermark and version-check rows. The version
        // row is also hidden when version checks are off, so either condition hides it.
        if (ChannelUtil.isRestrictedChannel(this)) {
            findViewById(R.id.save_image_rl).setVisibility(View.GONE);
            findViewById(R.id.watermark_rl).setVisibility(View.GONE);
            findViewById(R.id.check_version_rl).setVisibility(View.GONE);
        }

        if (!ChannelUtil.isVersionCheckEnabled(this)) {
            findViewById(R.id.check_version_rl).setVisibility(View.GONE);
        }
        // Hidden rows still get the listener, but GONE views receive no taps.
        menuRows = new RelativeLayout[settingRowIds.length];
        for (int i = 0; i < settingRowIds.length; ++i) {
            menuRows[i] = findViewById(settingRowIds[i]);
            menuRows[i].setOnClickListener(this);
        }

        umengFbPrefs = getSharedPreferences("umeng_fb", MODE_PRIVATE);
        prefsEditor = umengFbPrefs.edit();

        // The logout row is visible only while LoginManager reports a logged-in user; the logout
        // confirmation hides it again without reloading the screen.
        if (LoginManager.getInstance().getLoginUser(this) == null) {
            findViewById(R.id.ll_login_out).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_login_out).setVisibility(View.VISIBLE);
        }
    }

    private void adjustPayBannerSize() {
        // Width is the screen width minus 30dp, and height is width / 1.7835052. Example: a 1080px
        // screen at density 3 gives 30dp = 90px, so width 990 and height (int)(990 / 1.7835052) =
        // 555.
        int width = DimenUtil.getScreenWidth(this) - DimenUtil.dp2px(this, 30.0f);
        RelativeLayout vipLayoutBg = findViewById(R.id.rl_pay_for_ad);
        ViewGroup.LayoutParams params = vipLayoutBg.getLayoutParams();
        params.width = width;
        params.height = (int)(width / 1.7835052f);
        vipLayoutBg.setLayoutParams(params);
    }

    /**
     * clear watermark setting red point
     */
    private void clearWatermarkNewDot(boolean setClicked) {
        // Clears the red-dot flag once. With setClicked true, it returns if the stored flag is
        // already false (the flag reads true when absent); otherwise it writes false. With false
        // nothing happens.
        if (setClicked) {
            if (!mConfig.getBooleanDefaultTrue("sp_key_setting_watermark_newdot_180308")) {
                return;
            }
            else {
                mConfig.putBooleanValue("sp_key_setting_watermark_newdot_180308", false);
            }
        }
    }

    private void initSwitches() {
        homeOpenSwitch = findViewById(R.id.home_open_md);
        // Initial state is applied without animation, and the background color is picked to match
        // it.
        homeOpenSwitch.setCheckedImmediately(mConfig.isSettingHomeOpen());
        homeOpenSwitch.setBackColorRes(mConfig.isSettingHomeOpen()
                ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
        homeOpenSwitch.setOnClickListener(this);
        homeOpenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored preference is the source of truth. When it already equals isChecked,
                // the change came from code that already stored the value, such as a row tap in
                // onClick. The listener then returns to avoid a second write and a duplicate
                // event. Example: a row tap writes true, then calls setChecked(true); here true ==
                // true, so nothing more happens.
                boolean enable = mConfig.isSettingHomeOpen();
                if (enable == isChecked) {
                    return;
                }

                HashMap<String, String> eventMap = new HashMap<String, String>();
                enable = !enable;
                // The preference is written before setChecked. Since the switch already holds this
                // value, setChecked does not change it.
                mConfig.putBoolean("setting_home_open", enable);
                homeOpenSwitch.setBackColorRes(enable ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
                homeOpenSwitch.setChecked(enable);
                eventMap.put("set_home_open", enable ? "on" : "off");
                StatApi.onEvent(SettingActivity.this, "setting_event", eventMap);
            }
        });

        saveOriginSwitch = findViewById(R.id.save_sb_md);
        saveOriginSwitch.setCheckedImmediately(mConfig.isSaveOriginImage());
        saveOriginSwitch.setBackColorRes(mConfig.isSaveOriginImage()
                ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
        saveOriginSwitch.setOnClickListener(this);
        saveOriginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same guard as the home-open switch: if the stored value already matches, the
                // change was written elsewhere.
                boolean enable = mConfig.isSaveOriginImage();
                if (enable == isChecked) {
                    return;
                }

                HashMap<String, String> eventMap = new HashMap<String, String>();
                enable = !enable;
                mConfig.putBoolean("save_origin_image", enable);
                saveOriginSwitch.setBackColorRes(enable ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
                saveOriginSwitch.setChecked(enable);
                eventMap.put("save_origin_image", enable ? "on" : "off");
                StatApi.onEvent(SettingActivity.this, "setting_event", eventMap);
            }
        });

        mirrorSwitch = findViewById(R.id.mirror_sb_md);
        mirrorSwitch.setCheckedImmediately(mConfig.isMirrorEnabled());
        mirrorSwitch.setBackColorRes(mConfig.isMirrorEnabled()
                ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
        mirrorSwitch.setOnClickListener(this);
        mirrorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same guard pattern; the stored mirror preference decides whether this change
                // still needs writing and logging.
                boolean isEnableMirror = mConfig.isMirrorEnabled();
                if (isEnableMirror == isChecked) {
                    return;
                }

                HashMap<String, String> eventMap = new HashMap<String, String>();
                isEnableMirror = !isEnableMirror;
                mConfig.putBoolean("set_mirror", isEnableMirror);
                mirrorSwitch.setBackColorRes(isEnableMirror ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
                mirrorSwitch.setChecked(isEnableMirror);
                eventMap.put("set_mirror", isEnableMirror ? "on" : "off");
                StatApi.onEvent(SettingActivity.this, "setting_event", eventMap);
            }
        });

        fastSelfieSwitch = findViewById(R.id.fastselfiemode_sb_md);
        fastSelfieSwitch.setCheckedImmediately(mConfig.isFastSelfie());
        fastSelfieSwitch.setBackColorRes(mConfig.isFastSelfie()
                ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
        fastSelfieSwitch.setOnClickListener(this);
        fastSelfieSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike the first three listeners, this one logs through ParamEventLogger and
                // does not call setChecked. The row path in onClick calls setChecked after its own
                // write, and this guard then returns.
                boolean isEnableFastSelfie = mConfig.isFastSelfie();
                if (isEnableFastSelfie == isChecked) {
                    return;
                }

                isEnableFastSelfie = !isEnableFastSelfie;
                mConfig.putBoolean("set_fastselfie", isEnableFastSelfie);
                fastSelfieSwitch.setBackColorRes(isEnableFastSelfie ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
                ParamEventLogger.logEvent(getApplicationContext(), "setting_fastSelfie_click", "fastSelfie",
                        isEnableFastSelfie ? "on" : "off");
            }
        });

        realtimeEffectSwitch = findViewById(R.id.btn_switch_realtimeeffect);
        realtimeEffectSwitch.setCheckedImmediately(mConfig.isRealtimeEffect());
        realtimeEffectSwitch.setBackColorRes(mConfig.isRealtimeEffect()
                ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
        realtimeEffectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This switch has no click listener pointing at the activity. Its row flips it
                // through setChecked, so every real change, from the row or the switch, is handled
                // here.
                boolean isEnable = mConfig.isRealtimeEffect();
                if (isEnable == isChecked) {
                    return;
                }

                isEnable = !isEnable;
                mConfig.putBoolean("set_realtimeeffect", isEnable);
                realtimeEffectSwitch.setBackColorRes(isEnable ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
                // Turning off shows a dialog the user must answer. Confirm keeps the setting off;
                // cancel re-checks the switch. Trace: stored true, user turns off, false is
                // written and the dialog shows. Cancel calls setChecked(true); the listener sees
                // stored false != true, writes true, and logs again.
                if (!isEnable) {
                    final Dialog dialog = DialogFactory.createAlertDialog(SettingActivity.this, R.style.Theme_dialog,
                            null, getString(R.string.setting_realtime_effect_toast),
                            getString(R.string.common_confirm), getString(R.string.dialog_cancel), null, null);
                    dialog.setCancelable(false);
                    // Both buttons are looked up by id in the dialog, so the layout DialogFactory
                    // builds must contain both ids.
                    final TextView ok = dialog.findViewById(R.id.alter_dialog_confirm);
                    final TextView cancel = dialog.findViewById(R.id.alter_dialog_cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //取消之后显示默认状开启，点击取消意味着要继续选择开开启实时美颜
                            realtimeEffectSwitch.setChecked(true);
                            dialog.dismiss();
                        }
                    });

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Turning on only cancels a pending toast, if there is one.
                    if (toast != null){
                        toast.cancel();
                    }
                }

                // Logged for every real change in either direction, including the re-enable caused
                // by the dialog's cancel button.
                EventLogger.logEvent(getApplicationContext(), "settingPage_realtime_beauty_click");
            }
        });
    }

    @Override
    protected void onResume() {
        // Refreshes the switches and VIP card from stored values each time the screen resumes,
        // before the superclass's onResume runs.
        syncSwitches();
        updateVipCard();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cancels any pending toast so it does not linger after the screen leaves.
        if (toast != null) {
            toast.cancel();
        }
        super.onPause();
    }

    public void showAdjustCameraDialog() {
        // Lets the user pick a camera. The back button starts CameraActivity with cameraID 0 and
        // request code 2439; the front button uses cameraID 1 and 2440. onActivityResult turns
        // either code's RESULT_OK into a success toast.
        final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_choose);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // for feedback
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up the three buttons get a ripple background.
            dialog.findViewById(R.id.choose_dialog_back).setBackgroundResource(R.drawable.ripple_bg);
            View front = dialog.findViewById(R.id.choose_dialog_front);
            front.setBackgroundResource(R.drawable.ripple_bg);
            View cancel = dialog.findViewById(R.id.choose_dialog_cancel);
            cancel.setBackgroundResource(R.drawable.ripple_bg);
        }

        dialog.findViewById(R.id.choose_dialog_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, CameraActivity.class);
                intent.putExtra("is_from_setting", "is_from_setting");
                intent.putExtra("cameraID", 0);
                startActivityForResult(intent, 2439);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.choose_dialog_front).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, CameraActivity.class);
                intent.putExtra("is_from_setting", "is_from_setting");
                intent.putExtra("cameraID", 1);
                startActivityForResult(intent, 2440);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.choose_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Only drops the reference; nothing is dismissed here.
        if (loadingDialog != null) {
            loadingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen directly and consumes the event, so the superclass
        // never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For request code 4 with RESULT_OK: when mConfig.isTurkeyRegion() is true, CameraActivity
        // is reopened with CLEAR_TOP; otherwise RESULT_OK is returned with an empty intent. Either
        // way this screen finishes. Any other result for code 4 is ignored.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                if (mConfig.isTurkeyRegion()) {
                    Intent go = new Intent(this, CameraActivity.class);
                    go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(go);
                } else {
                    setResult(RESULT_OK, new Intent());
                }
                finish();
            }

        } else if (requestCode == 2440
                || requestCode == 2439) {
            // Both camera-adjust codes show the same toast, and only on RESULT_OK; a cancelled
            // adjustment is silent.
            if (resultCode == RESULT_OK) {
                ToastUtil.showToast(this, R.string.dialog_adjust_success);
            }

        } else {
            // Request codes not matched above are passed to the superclass.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void shareApp() {
        // Shares plain text: the localized share line, a newline, then the store link, offered
        // through a chooser titled with share_send_to.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String text = getString(R.string.setting_share_app_text) + "\n";
        text += "https://play.google.com/store/apps/details?id=com.melnetor.selfie&referrer=utm_source%3Dsetting_share";
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_send_to)));
    }

    @Override
    public void onClick(View view) {
        // Any showing popup is closed first, for every click, including direct switch clicks.
        dismissPopup();

        // Only the home-open, save-image and mirror row cases fill eventMap. The map is sent once
        // at the end, so all other cases send the event with an empty map. That includes direct
        // switch clicks, whose ids match no case.
        HashMap<String, String> eventMap = new HashMap<String, String>();
        switch (view.getId()) {
        case R.id.setting_back_btn: {
            finish();
            break;
        }

        case R.id.rl_pay_for_ad: {
            openSubscribe();
            break;
        }

        //登陆用户退出
        case R.id.rl_login_out: {
            showLogoutDialog();
            break;
        }

        case R.id.model_home_open_rl: {
            // Row path: the flipped preference is written first, then setChecked. The switch
            // listener then finds the stored value equal and returns, so only this method records
            // the event. Example: stored false, true is written, then setChecked(true); the
            // listener sees true == true.
            boolean isEnable = mConfig.isSettingHomeOpen();
            isEnable = !isEnable;
            mConfig.putBoolean("setting_home_open", isEnable);
            homeOpenSwitch.setBackColorRes(isEnable ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
            homeOpenSwitch.setChecked(isEnable);
            eventMap.put("set_home_open", isEnable ? "on" : "off");
            break;
        }

        case R.id.save_image_rl: {
            boolean isEnable = mConfig.isSaveOriginImage();
            isEnable = !isEnable;
            mConfig.putBoolean("save_origin_image", isEnable);
            saveOriginSwitch.setBackColorRes(isEnable ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
            saveOriginSwitch.setChecked(isEnable);
            eventMap.put("save_origin_image", isEnable ? "on" : "off");
            break;
        }

        case R.id.watermark_rl: {
            // Clears the watermark red-dot flag before opening the watermark screen.
            clearWatermarkNewDot(true);
            startActivity(new Intent(SettingActivity.this, SettingWaterMarkActivity.class));
            break;
        }

        case R.id.mirror_rl: {
            boolean isEnableMirror = mConfig.isMirrorEnabled();
            isEnableMirror = !isEnableMirror;
            mConfig.putBoolean("set_mirror", isEnableMirror);
            mirrorSwitch.setBackColorRes(isEnableMirror ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
            mirrorSwitch.setChecked(isEnableMirror);
            eventMap.put("set_mirror", isEnableMirror ? "on" : "off");
            break;
        }

        case R.id.feed_back_rl: {
            // The feedback screen opens only with a network connection; otherwise a short toast is
            // shown.
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
                startActivity(feedbackIntent);
            } else {
                ToastUtil.showToast(this, Toast.LENGTH_SHORT, R.string.sns_msg_network_unavailable);
            }
            break;
        }

        case R.id.check_version_rl: {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // With a network connection, this case only hides the new-version badge when it is
                // showing; without one it shows an error toast.
                if (newCheckImage.getVisibility() == View.VISIBLE) {
                    newCheckImage.setVisibility(View.GONE);
                }
            } else {
                ToastUtil.showToast(this, Toast.LENGTH_SHORT, R.string.common_network_error);
            }
            break;
        }

        case R.id.love_me_rl: {
            // Runs only when RateUtil allows rating. It stores the liked flag, then opens the
            // store page through the market: scheme. If no app handles that, the inner catch shows
            // a toast and execution continues, so the "sure" event is still logged.
            if (RateUtil.canRate(this)) {
                try {
                    SharedPreferences sp = getSharedPreferences("likeapp20151130", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("likeappOk", true);
                    editor.apply();

                    try {
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(this, R.string.text_not_installed_market_app, Toast.LENGTH_SHORT).show();
                    }

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("click_button", "sure");
                    StatApi.onEvent(this, "page_event", map);

                } catch (ActivityNotFoundException anfe) {
                    ToastUtil.showToast(this, R.string.text_not_installed_market_app);
                }
            }
            break;
        }

        case R.id.model_filter_share_rl: {
            shareApp();
            StatApi.onEvent(this, "setting_click_share");
            break;
        }

        case R.id.model_adjust_camera_rl: {
            showAdjustCameraDialog();
            break;
        }

        case R.id.fastselfiemode_rl: {
            // Writes and logs before setChecked. The listener then hits its guard, so the event is
            // logged once.
            boolean isEnableFastSelfie = mConfig.isFastSelfie();
            isEnableFastSelfie = !isEnableFastSelfie;
            mConfig.putBoolean("set_fastselfie", isEnableFastSelfie);
            fastSelfieSwitch.setBackColorRes(isEnableFastSelfie ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
            ParamEventLogger.logEvent(getApplicationContext(), "setting_fastSelfie_click", "fastSelfie",
                    isEnableFastSelfie ? "on" : "off");
            fastSelfieSwitch.setChecked(isEnableFastSelfie);
            break;
        }

        case R.id.realtimebeauty_rl: {
            // The row only flips the switch; the switch listener does the write, the dialog and
            // the logging.
            realtimeEffectSwitch.setChecked(!realtimeEffectSwitch.isChecked());
            break;
        }

        case R.id.settint_about: {
            startActivity(new Intent(getApplicationContext(), AboutActivity.class));
            break;
        }

        case R.id.settint_fqa: {
            openFaq();
            break;
        }

        default:
            break;
        }

        // Sent once per click, whatever the case.
        StatApi.onEvent(this, "setting_event", eventMap);
    }

    private void openSubscribe() {
        // When the stored VIP flag is set, a toast says it is already paid. Otherwise
        // SubscribeActivity opens with "setting" as both from and source, through the superclass's
        // no-animation start.
        boolean vip = mConfig.getBooleanOrDefault("sp_key_vip_ads", false);
        if (vip) {
            ToastUtil.showToast(SettingActivity.this, R.string.setting_pay_for_ad_payed_toast);
        } else {
            Intent intent = new Intent(SettingActivity.this, SubscribeActivity.class);
            intent.putExtra("from", "setting");
            intent.putExtra("source", "setting");
            startActivityWithoutAnim(intent);
        }
    }

    private void showLogoutDialog() {
        final Resources res = getResources();
        String logoutConfirmText = res.getString(R.string.string_alterdialog_logout_message);
        String ok = res.getString(R.string.dialog_confirm);
        String cancel = res.getString(R.string.dialog_cancel);
        // The dialog is kept in a field so both button listeners can dismiss it. The field is
        // assigned before show(), so it is set by the time any button is tapped.
        logoutDialog = DialogFactory.createConfirmDialog(this, logoutConfirmText, ok, cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm logs out, clears the cached user in UserManager, notifies the challenge
                // module, hides the logout row, then dismisses the dialog.
                LoginManager.getInstance().logout(SettingActivity.this);
                UserManager.getInstance().setUserInfo((UserInfo) null);
                ChallengeHelper.onLogout(getApplicationContext());
                findViewById(R.id.ll_login_out).setVisibility(View.GONE);
                dismissDialogSafely(logoutDialog);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialogSafely(logoutDialog);
            }
        });

        logoutDialog.show();
    }

    private void dismissDialogSafely(Dialog dialog) {
        // Dismisses only when the dialog is showing and the activity is still alive. isDestroyed
        // exists from API 17, so older versions check isFinishing instead and catch any exception
        // from dismiss.
        if (dialog != null && dialog.isShowing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (!isDestroyed()) {
                    dialog.dismiss();
                }

            } else {
                if (!isFinishing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void checkPurchase() {
        // The inventory may be null. In that case, or when there is no purchase for the "1000d"
        // id, setVipAds receives false; only a purchase whose hasPurchased is true gives true.
        billingInventory = BillingHelper.getInventory(getApplicationContext());
        Purchase recordPurchase = null;
        if (billingInventory != null) {
            recordPurchase = billingInventory.getPurchase("1000d");
        }
        mConfig.setVipAds(recordPurchase != null && recordPurchase.hasPurchased());
    }

    private void updateVipCard() {
        // Three outcomes. Stored VIP flag set: the VIP card shows. Otherwise an available
        // subscription shows the card and passes true to setVipAds. Otherwise the purchase prompt
        // shows and false is passed. Only the two non-flag paths call setVipAds.
        boolean vip = mConfig.getBooleanOrDefault("sp_key_vip_ads", false);
        if (vip) {
            isVip = true;
            vipPayLayout.setVisibility(View.VISIBLE);
            // Shows the configured expiration date, or the vip_card_text5 string when the date is
            // the fixed marker.
            if (!"永久使用".equals(AppConfig.getInstance().getExpirationDate())) {
                expirationDateView.setText(AppConfig.getInstance().getExpirationDate());
            } else {
                expirationDateView.setText(R.string.vip_card_text5);
            }
            notPayLayout.setVisibility(View.GONE);
        } else {
            if (SubscribeManager.getInstance().isAvailable()) {
                isVip = true;
                vipPayLayout.setVisibility(View.VISIBLE);
                if (!"永久使用".equals(AppConfig.getInstance().getExpirationDate())) {
                    expirationDateView.setText(AppConfig.getInstance().getExpirationDate());
                } else {
                    expirationDateView.setText(R.string.vip_card_text5);
                }
                notPayLayout.setVisibility(View.GONE);
            } else {
                isVip = false;
                vipPayLayout.setVisibility(View.GONE);
                notPayLayout.setVisibility(View.VISIBLE);
            }

            mConfig.setVipAds(isVip);
        }
    }

    private void openFaq() {
        Intent intent = new Intent(this, SettingWebActivity.class);
        intent.putExtra("text", getResources().getString(R.string.setting_fqa));
        // Picks the FAQ page by the locale's language code, checked with endsWith in the order zh,
        // es, fr, pt, tr. Example: "pt" gets the Portuguese page, while "de" matches none and
        // falls back to English. The title extra comes from setting_fqa.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        Log.e("SettingLocale", language);
        if (language.endsWith("zh"))
            intent.putExtra("http", "http://res.app.example/aboutus/src/fqa/fqa_zh.html");
        else if (language.endsWith("es"))
            intent.putExtra("http", "http://res.app.example/aboutus/src/fqa/fqa_es.html");
        else if (language.endsWith("fr"))
            intent.putExtra("http", "http://res.app.example/aboutus/src/fqa/fqa_fr.html");
        else if (language.endsWith("pt"))
            intent.putExtra("http", "http://res.app.example/aboutus/src/fqa/fqa_pt.html");
        else if (language.endsWith("tr"))
            intent.putExtra("http", "http://res.app.example/aboutus/src/fqa/fqa_tr.html");
        else
            intent.putExtra("http", "http://res.app.example/aboutus/src/fqa/fqa_en.html");

        // CLEAR_TOP reuses an existing SettingWebActivity in the task instead of stacking another
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void syncSwitches() {
        // Re-applies every preference to its switch and color. Any exception is swallowed, which
        // also skips the switches after the one that threw.
        try {
            homeOpenSwitch.setCheckedImmediately(mConfig.isSettingHomeOpen());
            homeOpenSwitch.setBackColorRes(mConfig.isSettingHomeOpen()
                    ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
            saveOriginSwitch.setCheckedImmediately(mConfig.isSaveOriginImage());
            saveOriginSwitch.setBackColorRes(mConfig.isSaveOriginImage()
                    ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
            mirrorSwitch.setCheckedImmediately(mConfig.isMirrorEnabled());
            mirrorSwitch.setBackColorRes(mConfig.isMirrorEnabled()
                    ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
            fastSelfieSwitch.setCheckedImmediately(mConfig.isFastSelfie());
            fastSelfieSwitch.setBackColorRes(mConfig.isFastSelfie()
                    ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
            realtimeEffectSwitch.setCheckedImmediately(mConfig.isRealtimeEffect());
            realtimeEffectSwitch.setBackColorRes(mConfig.isRealtimeEffect()
                    ? R.color.selfie_md_bg_sb_checked : R.color.selfie_md_bg_sb_unchecked);
        } catch (Exception ignored) {
        }
    }

    /**
     * Called at the start of every onClick; closes popupDialog only when it exists and is showing.
     */
    public void dismissPopup() {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
    }

    private Dialog popupDialog = null;
}
