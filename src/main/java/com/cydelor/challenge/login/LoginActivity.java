/*
 * Drives the app's login screen: it reads a per-flavor JSON config from assets, builds an
 * auto-scrolling banner with a dot indicator and a clickable terms/privacy line, and starts a
 * third-party login through LoginFacade. LoginFacade reports back through the LoginListener
 * callbacks, which show or dismiss a loading dialog and log analytics events. On success the user
 * is saved and the screen either finishes or opens profile-completion screens under request code
 * 18. onActivityResult then turns that result into a finished login or a logout. Fields filled by
 * loadConfig (policy texts and URLs, appFlag) are read later by the spans and the login buttons.
 */
package com.cydelor.challenge.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.google.firebase.iid.FirebaseInstanceId;
import com.cydelor.challenge.ChallengeHelper;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.challenge.userprofile.ProfileEditActivity;
import com.cydelor.challenge.userprofile.ProfileManager;
import com.cydelor.challenge.utils.DialogUtils;
import com.cydelor.challenge.utils.EventUtil;
import com.cydelor.challenge.utils.PermissionUtils;
import com.cydelor.challenge.utils.ScreenUtils;
import com.cydelor.challenge.vote.MatchActivity;
import com.cydelor.common.network.RetrofitClient;
import com.cydelor.common.utils.ClickUtil;
import com.cydelor.common.utils.DebugConfig;
import com.cydelor.common.utils.DimenUtil;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.LoginFacade;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.LoginAppFlag;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.server.LoginService;
import com.cydelor.login.server.UserBaseModel;
import com.cydelor.login.thirdLogin.LoginListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered with the router under the path "login"; the bundle info carries whether to open the
 * match screen afterwards and which page opened login, which is attached to most analytics events.
 */
@Activity(path = "login")
public class LoginActivity extends BaseActivity<LoginActivity.ActivityBundleInfo> implements LoginListener {
    /**
     * 客户端开关
     */
    private static boolean socialLoginTest;
    /**
     * 构造时需要用到的参数项
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        /**
         * Serialization id for the bundle info object.
         */
        private static final long serialVersionUID = 1L;

        /**
         * 是否跳转匹配页
         */
        public boolean jumpToMatch = false;
        /**
         * 来源页面
         */
        public String fromPage;
    }


    /**
     * Created in onLoginStart and dismissed on success, on failure while active, and in onDestroy.
     */
    private Dialog loadingDialog;
    /**
     * Asset folder holding config.json and the banner images; every asset path in loadConfig is
     * built relative to it.
     */
    private String configDir;
    private ViewPager bannerPager;
    private IndicatorView indicator;
    private BannerAdapter bannerAdapter;
    /**
     * Created with the activity; setupBanner schedules the auto-scroll task on it and onDestroy
     * cancels it.
     */
    private Timer bannerTimer = new Timer();
    // 由 OnTouchListener 赋值，用于记录最近是不是被触摸过；由bannerTimer使用，检测到后忽略。
    private boolean touchedRecently = false;
    /**
     * True between a MOVE and the following UP or CANCEL; while set, every timer tick skips
     * auto-scrolling so a drag is not interrupted.
     */
    private boolean touchMoved = false;
    private TextView bottomText = null;
    /**
     * The four about* fields are filled from config.json and read by PolicySpan.onClick; they stay
     * null if the config lacks the matching section.
     */
    private String aboutServiceUrl;
    private String aboutServiceText;
    private String aboutPrivacyUrl;
    private String aboutPrivacyText;
    /**
     * Passed to LoginFacade when a login starts; stays OTHER unless config.json supplies a known
     * appFlag value.
     */
    private LoginAppFlag appFlag = LoginAppFlag.OTHER;
    /**
     * Set to "facebook" or "gmail" by the click handlers; an empty value means no login was
     * attempted, which changes what the back, cancel and failure events report.
     */
    private String loginType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller may pick another asset folder through the "config" extra; an empty or missing
        // extra falls back to "login".
        configDir = getIntent().getStringExtra("config");
        if (TextUtils.isEmpty(configDir)) {
            configDir = "login";
        }
        // The facade must know this activity as its listener before either login button can start
        // a login.
        LoginFacade.init(this, this);
        List<BannerView> banners = new ArrayList<>();
        // The banner is only set up when the whole config parsed; on any parse failure the pager
        // keeps no adapter and the timer is never scheduled.
        if (loadConfig(banners)) {
            setupBanner(banners);
        }
        // Debug-only path that logs in straight against the test server, skipping the third-party
        // flow.
        if (DebugConfig.isDebug() && socialLoginTest) {
            loginToServer();
        }
        EventUtil.onEvent("chat_login_page_pv", "from_page", bundleInfo.fromPage);
        // The permission state is recorded before the dialog is shown, and any exception from
        // showing it is caught so onCreate still completes.
        if (needPermissionRequest()) {
            ConfigManager.setPermissionDialogShown(this);
            try {
                showPermissionDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected boolean checkBundleInfo() {
        // When no bundle info was passed, defaults are filled in (no match jump, from page
        // "invalid"), so the check never fails.
        if (bundleInfo == null) {
            bundleInfo = new ActivityBundleInfo();
            bundleInfo.jumpToMatch = false;
            bundleInfo.fromPage = "invalid";
        }
        return true;
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        bannerPager = findViewById(R.id.vp_banner);
        // Sizes the pager for a 360:300 image plus a 50dp strip, e.g. a 1080px wide screen gives
        // 1080 * 300 / 360 = 900px plus 50dp.
        bannerPager.getLayoutParams().height = DimenUtil.getScreenWidth(getApplicationContext()) * 300 / 360 + DimenUtil.dp2px(getApplicationContext(), 50.0f); // 按宽 360：高 300 的比例换算，再加 50dp
        indicator = findViewById(R.id.iv_indicator_view);
        bottomText = findViewById(R.id.tv_bottom);
        // Short screens hide the security message to make room, but keep the view's space; other
        // screens on Lollipop and above push the pager below the status bar with a top margin.
        if (ScreenUtils.isShortScreen(this)) {
            findViewById(R.id.tv_login_security_msg).setVisibility(View.INVISIBLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) bannerPager.getLayoutParams();
            llp.setMargins(0, getStatusBarHeight(), 0, 0);
            bannerPager.setLayoutParams(llp);
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * Fills the banners list and the policy, about and appFlag fields from
     * <configDir>/config.json. It reads bottomText and the pager's context, so initView must
     * already have found the views. Any exception, such as a missing asset, a missing JSON key or
     * an unknown string resource name, is caught and turns debug mode off and returns false.
     * Banners added before the failure stay in the list, but the caller then skips setupBanner.
     */
    private boolean loadConfig(List<BannerView> banners) {
        InputStream is = null;
        InputStreamReader isr = null;
        try {
            is = getAssets().open(configDir + "/config.json");
            isr = new InputStreamReader(is);
            StringBuilder sb = new StringBuilder();
            int n;
            char[] buf = new char[512];
            // Reads in 512-char chunks until read returns -1 at end of stream.
            while ((n = isr.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
            JSONObject json = new JSONObject(sb.toString());
            if (json.has("BannerItem")) {
                Object arrayStr = json.get("BannerItem");
                // The value is converted to text and parsed again, so BannerItem must be a JSON
                // array.
                JSONArray array = new JSONArray(arrayStr.toString());
                final int bannerCount = array.length();
                for (int i = 0; i < bannerCount; ++i) {
                    JSONObject bannerJson = array.getJSONObject(i);
                    // bannerRes is an asset path relative to the config folder, while tipRes is
                    // the name of a string resource.
                    BannerView bannerView = new BannerView(getApplicationContext(), configDir + File.separator + bannerJson.getString("bannerRes"),
                            bannerJson.getString("tipRes"));
                    banners.add(bannerView);
                }
            }
            if (json.has("TermsOfUseAndPrivacyPolicy")) {
                JSONObject policy = new JSONObject(json.get("TermsOfUseAndPrivacyPolicy").toString());
                String termsofuseRes = policy.getString("termsofuseRes");
                String privacypolicyRes = policy.getString("privacypolicyRes");
                String format = policy.getString("fullStrFormatRes");
                // All three values are string resource names resolved through getResourceString,
                // so a name that isn't in the app throws and ends loadConfig with false.
                setupPolicyText(getResourceString(termsofuseRes), getResourceString(privacypolicyRes), getResourceString(format));
            } else {
                // Without a policy section the bottom line is removed from the layout entirely.
                bottomText.setVisibility(View.GONE);
            }
            if (json.has("about_service")) {
                JSONObject data = new JSONObject(json.get("about_service").toString());
                aboutServiceText = getResourceString(data.get("textRes").toString());
                aboutServiceUrl = data.get("http").toString();
            }
            if (json.has("about_privacy")) {
                JSONObject data = new JSONObject(json.get("about_privacy").toString());
                aboutPrivacyText = getResourceString(data.get("textRes").toString());
                aboutPrivacyUrl = data.get("http").toString();
            }
            // Compares the integer with each known flag's value; any other number maps to OTHER,
            // and a missing key leaves the field as it was.
            if (json.has("appFlag")) {
                int appFlagInt = json.getInt("appFlag");
                if (appFlagInt == LoginAppFlag.APP_SOCIAL.appFlag) {
                    appFlag = LoginAppFlag.APP_SOCIAL;
                } else if (appFlagInt == LoginAppFlag.APP_SWEET_SOCIAL.appFlag) {
                    appFlag = LoginAppFlag.APP_SWEET_SOCIAL;
                } else if (appFlagInt == LoginAppFlag.APP_SWEET_CHL.appFlag) {
                    appFlag = LoginAppFlag.APP_SWEET_CHL;
                } else {
                    appFlag = LoginAppFlag.OTHER;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugConfig.setDebug(false);
            return false;
        } finally {
            // Closing the reader also closes the stream beneath it; the second close covers the
            // case where the reader was never created.
            try {
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Throwable throwable) {
                // 关闭失败时忽略
            }
        }
        return true;
    }

    private void setupBanner(List<BannerView> banners) {
        bannerAdapter = new BannerAdapter(banners);
        bannerPager.setAdapter(bannerAdapter);
        // Always returns false so the ViewPager still receives and handles every touch; the
        // listener only records state for the timer.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // The next timer tick sees this flag, clears it and skips one advance, so
                        // a tap delays auto-scroll by one period.
                        touchedRecently = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        touchMoved = false;
                        // The click event is logged on every UP or CANCEL, whether or not the
                        // finger moved.
                        EventUtil.onEvent("chat_login_banner_click");
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        touchMoved = true;
                        break;
                    }
                }
                return false;
            }
        });
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing.
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot in step with the page, whether it was swiped or
                // auto-scrolled.
                indicator.setIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        bannerAdapter.notifyDataSetChanged();
        // With one banner or none the indicator shows no dots.
        indicator.setSize(bannerAdapter.getCount());
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so paging is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (touchMoved) {
                            return;
                        }
                        if (touchedRecently) {
                            touchedRecently = false;
                            return; // 被手动触摸广告区域，不执行自动滚动。
                        }

                        // Wraps around: with three banners and page 2 showing, index becomes 3,
                        // equal to the count, so the pager jumps back to 0 without animation;
                        // other steps animate.
                        int index = bannerPager.getCurrentItem() + 1;
                        if (index == bannerAdapter.getCount()) {
                            bannerPager.setCurrentItem(0, false);
                        } else {
                            bannerPager.setCurrentItem(index, true);
                        }
                    }
                });
            }
        }, 3000, 3000);
    }

    @SuppressLint("StringFormatInvalid")
    private void setupPolicyText(String termsofuse, String privacypolicy, String format) {

        // For Arabic the format string is shown as is, without inserting the two link texts.
        String fullStr = format;
        if (!java.util.Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
            fullStr = String.format(format, termsofuse, privacypolicy);
        }

        final int width = DimenUtil.getScreenWidth(this);
        // On screens narrower than 721px every "and" gets a line break after it, splitting the
        // sentence onto two lines.
        if (width < 721) {
            fullStr = fullStr.replace("and", "and \n");
        }
        SpannableString spanStr = new SpannableString(fullStr);

        // The spans are located by searching the final string for each link text. The text before
        // the terms gets a NonLinkSpan, the terms text gets a terms PolicySpan, the gap up to the
        // privacy text gets another NonLinkSpan, and the privacy span runs from the privacy text
        // to the end of the string.
        int splitIndex1 = fullStr.indexOf(termsofuse);
        int splitIndex2 = fullStr.indexOf(privacypolicy);
        spanStr.setSpan(new NonLinkSpan(), 0, splitIndex1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new PolicySpan(PrivacyPolicyType.TERM_OF_USE), splitIndex1, splitIndex1 + termsofuse.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spanStr.setSpan(new NonLinkSpan(), splitIndex1 + termsofuse.length(), splitIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new PolicySpan(PrivacyPolicyType.PRIVACY_POLICY), splitIndex2, fullStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        bottomText.setText(spanStr);
        // LinkMovementMethod is what lets the ClickableSpans receive taps, and the transparent
        // highlight hides the pressed-state background.
        bottomText.setMovementMethod(LinkMovementMethod.getInstance());
        bottomText.setHighlightColor(Color.TRANSPARENT);
    }

    private boolean needPermissionRequest() {
        // Requires all three: Android M or later for runtime permissions, the stored setting
        // allowing the dialog, and PermissionUtils reporting ungranted permissions.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ConfigManager.shouldShowPermissionDialog(this) && PermissionUtils.needRequestPermissions(this));
    }

    /**
     *  显示权限设置的对话框
     */
    private void showPermissionDialog() throws Exception {
        Resources resources = getResources();
        DialogUtils.showConfirmDialog(this, resources.getString(R.string.sc_dialog_request_permission_title),
                resources.getString(R.string.sc_dialog_request_permission_content), "",
                resources.getString(R.string.sc_dialog_button_out_of_like_ok),
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Permissions are requested with request code 0 when the confirm button is
                        // pressed; the dialog cannot be dismissed with back or an outside tap.
                        PermissionUtils.requestPermissions(LoginActivity.this, 0);
                    }
                }).setCancelable(false);
    }

    @Override
    public void onLoginSuccess(UserInfo info) {
        // Called by LoginFacade and by loginToServer.
        if (loadingDialog != null) {
            DialogUtils.dismissDialog(loadingDialog);
        }

        // The success event is only sent when a login button set loginType, so the debug server
        // login sends none.
        if (!TextUtils.isEmpty(loginType)) {
            Map<String, String> param = new HashMap<>();

            param.put("type", loginType);
            param.put("from_page", bundleInfo.fromPage);
            EventUtil.onEvent("login_regist_success_type", param);
        }
        Toast.makeText(this, R.string.str_login_success, Toast.LENGTH_SHORT).show();

        UserManager.getInstance().saveUserInfo(info);

        LogUtils.log("LoginActivity", "loginSuccess: profileTest = " + ConfigManager.isProfileTestEnabled(this) + ", shouldUpdateUserInfo = " + shouldUpdateUserInfo(info));
        // A new user with thirdPartType 2 goes straight to the avatar screen; otherwise, when the
        // profile test is on, any incomplete profile field starts profile completion; every other
        // case finishes at once. Both screens use request code 18, so onActivityResult finishes or
        // aborts the login.
        if (info.thirdPartType == 2 && info.isNewUser) {
            startActivityForResult(new Intent(this, HeadImageEditActivity.class), 18);
        } else if (ConfigManager.isProfileTestEnabled(this) && shouldUpdateUserInfo(info)) {
            startProfileCompletion();
        } else {
            finishLogin();
        }
    }

    @Override
    public void onLoginStart(UserInfo info) {
        // Skips the loading dialog when the activity is not active, so nothing is shown over a
        // paused screen.
        if (!isActive) {
            return;
        }
        loadingDialog = DialogUtils.createLoadingDialog(this);
        loadingDialog.show();
    }

    @Override
    public void onLoginFailed(int errorType, String message) {
        // The toast and dialog dismissal need an active activity, but the failure event below is
        // always logged.
        if (isActive) {
            Toast.makeText(this, getString(R.string.toast_network_error_and_retry) + " errorCode :" + errorType, Toast.LENGTH_SHORT).show();
            if (loadingDialog != null) {
                DialogUtils.dismissDialog(loadingDialog);
            }
        }

        Map<String, String> failParam = new HashMap<String, String>();
        if (!StringUtils.isEmpty(loginType)) {
            failParam.put("from", loginType);
            failParam.put("from_page", bundleInfo.fromPage);
        }
        // The first matching branch picks the reason. Codes 3 and 5 are reported as they are even
        // offline; any other code with no network is "no_network". Codes 1 and 4 are "init_fail",
        // 2 and 6 "third_part", and 7 shows an age error dialog before logging "other". For
        // example, loginToServer's code 1 with a working network is logged as "init_fail".
        if (errorType == 3) {
            failParam.put("reason", "our");
            EventUtil.onEvent("chat_login_fail", failParam);
        } else if (errorType == 5) {
            failParam.put("reason", "our_network");
            EventUtil.onEvent("chat_login_fail", failParam);
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            failParam.put("reason", "no_network");
            EventUtil.onEvent("chat_login_fail", failParam);
        } else if (errorType == 1 || errorType == 4) {
            failParam.put("reason", "init_fail");
            EventUtil.onEvent("chat_login_fail", failParam);
        } else if (errorType == 2 || errorType == 6) {
            failParam.put("reason", "third_part");
            EventUtil.onEvent("chat_login_fail", failParam);
        } else if (errorType == 7) {
            DialogUtils.showMessageDialog(this, getString(R.string.edit_age_error), "", getString(R.string.text_ok), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            failParam.put("reason", "other");
            EventUtil.onEvent("chat_login_fail", failParam);
        } else {
            failParam.put("reason", "other");
            EventUtil.onEvent("chat_login_fail", failParam);
        }
    }


    @Override
    public void onLoginCancel() {
        // A cancel is logged under the failure event name, with reason "no_network" when offline
        // and "user_cancel" otherwise.
        Map<String, String> cancelParam = new HashMap<String, String>();
        if (!StringUtils.isEmpty(loginType)) {
            cancelParam.put("from",loginType);
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            cancelParam.put("reason", "no_network");
        } else {
            cancelParam.put("reason","user_cancel");
        }
        cancelParam.put("from_page", bundleInfo.fromPage);
        EventUtil.onEvent("chat_login_fail", cancelParam);
    }

    /**
     * 判断登录的用户信息是否完整，不完整则需要进行信息补全
     */
    private boolean shouldUpdateUserInfo(UserInfo info) {
        // 13 年（含闰日）的毫秒数
        final long birthTimeMax = System.currentTimeMillis() - 410227200000L;
        // Returns true when any required part is missing: the first head image, a gender other
        // than 1 or 2, the user name, or, when birthdays are required, an unset birthTime
        // (Long.MIN_VALUE) or one after the cutoff, meaning the user is younger than 13.
        return StringUtils.isEmpty(info.getHeadImageUrl(0))
                || (info.gender != 1 && info.gender != 2)
                || StringUtils.isEmpty(info.userName)
                || (ConfigManager.isBirthdayRequired(this) && (info.birthTime == Long.MIN_VALUE || info.birthTime > birthTimeMax));
    }

    private void finishLogin() {
        // Either opens the match screen or returns RESULT_OK to the caller; the login screen
        // finishes in both cases.
        if (bundleInfo.jumpToMatch) {
            startActivity(new Intent(this, MatchActivity.class));
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    private void startProfileCompletion() {
        Map<String, String> params = new HashMap<>();
        // The profile data is refreshed first, then checked in a fixed order: gender, then
        // birthday if required, then the full profile if needed. The first missing item picks the
        // screen, and the avatar screen is the fallback. Every branch uses request code 18 and
        // records which step was opened.
        ProfileManager.getInstance().refresh();
        if (!ProfileManager.getInstance().hasGender()) {
            startActivityForResult(new Intent(this, GenderAndBirthdayEditActivity.class), 18);
            params.put("complete_profile_type", "complete_profile_gender");
        } else if (ConfigManager.isBirthdayRequired(this) && !ProfileManager.getInstance().hasBirthday()) {
            startActivityForResult(new Intent(this, GenderAndBirthdayEditActivity.class), 18);
            params.put("complete_profile_type", "complete_profile_birthday");
        } else if (ProfileManager.getInstance().needFullProfile() && !ProfileManager.getInstance().hasFullProfile()) {
            startActivityForResult(new Intent(this, ProfileEditActivity.class), 18);
            params.put("complete_profile_type", "complete_profile_all");
        } else {
            startActivityForResult(new Intent(this, HeadImageEditActivity.class), 18);
            params.put("complete_profile_type", "complete_profile_avatar");
        }
        EventUtil.onEvent("event_id_complete_profile_start", params);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // A back press only counts as a login cancel when no login button was pressed.
        if (StringUtils.isEmpty(loginType)) {
            EventUtil.onEvent("chat_login_cancel", "from_page", bundleInfo.fromPage);
        }
    }

    public void onFaceBookLoginClick(View view) {
        // ClickUtil.isFastClick filters repeated taps so a second login does not start on top of
        // the first; the same holds for the Google button.
        if (ClickUtil.isFastClick()) {
            return;
        }
        loginType = "facebook";
        LoginFacade.startLogin(appFlag);
    }

    public void onGoogleLoginClick(View view) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        loginType = "gmail";
        // The Google button uses the facade's secondary login, while Facebook uses startLogin.
        LoginFacade.startSecondaryLogin(appFlag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to LoginFacade before the local check.
        LoginFacade.onActivityResult(requestCode, resultCode, data);

        // Request 18 comes only from the profile screens started by onLoginSuccess and
        // startProfileCompletion; any result other than RESULT_OK logs the user out and reports
        // the login as aborted.
        if (requestCode == 18) {
            // 若用户在信息补全页终止操作，等效于登录失败，退出登录。
            if (resultCode == RESULT_OK) {
                finishLogin();
            } else {
                UserManager.getInstance().logout(LoginActivity.this);
                ChallengeHelper.onLoginAborted(getApplicationContext());
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both login rows are made clickable again each time the screen returns to the foreground.
        findViewById(R.id.ll_logingmail).setClickable(true);
        findViewById(R.id.ll_loginfacebook).setClickable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            DialogUtils.dismissDialog(loadingDialog);
        }
        LoginFacade.release();
        // Cancelling the timer stops the auto-scroll task from posting page changes after the
        // activity is gone.
        bannerTimer.cancel();
    }

    /**
     * One banner page: an inflated item view whose image is decoded from an asset path and whose
     * tip text is looked up by string resource name.
     */
    private static class BannerView {
        ImageView bannerImage;
        TextView tipText;
        View itemView;

        BannerView(Context context, String bannerRes, String tipRes) throws IOException {
            itemView = View.inflate(context, R.layout.item_login_banner, null);
            bannerImage = itemView.findViewById(R.id.iv_banner);
            // An IOException while opening the asset reaches loadConfig and fails the whole
            // config; an OutOfMemoryError while decoding is caught and leaves the image empty.
            try (InputStream is = context.getAssets().open(bannerRes)) {
                Bitmap bmp = BitmapFactory.decodeStream(is);
                bannerImage.setImageBitmap(bmp);
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            }
            tipText = itemView.findViewById(R.id.tv_tips);
            // getIdentifier returns 0 for an unknown name, and setText with id 0 then fails to
            // find the resource.
            tipText.setText(context.getResources().getIdentifier(tipRes, "string", context.getPackageName()));

        }
    }

    /**
     * Serves the pre-built banner views: each page object is the view itself, so isViewFromObject
     * compares by identity. getItemPosition reports every page as unchanged, so
     * notifyDataSetChanged never makes the pager recreate them.
     */
    protected static class BannerAdapter extends PagerAdapter {
        final List<BannerView> banners;

        BannerAdapter(List<BannerView> banners) {
            this.banners = banners;
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the same view instance for a position; destroyItem removes it from the
            // container first, so it is only ever attached once.
            container.addView(banners.get(position).itemView);
            return banners.get(position).itemView;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_UNCHANGED;
        }
    }

    /**
     * 自定义圆点指示器：给定N个点，其中当前项为高亮色
     */
    public static class IndicatorView extends LinearLayout {
        final List<ImageView> dots = new ArrayList<>();

        public IndicatorView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
        }

        /**
         * Grows or shrinks the dot list to exactly size, adding 8dp dots with 3dp side margins or
         * removing from the end, then highlights the first. For example, going from 0 to 3 adds
         * three dots and highlights dot 0. A size of 1 or less removes all dots.
         */
        public void setSize(int size) {
            if (size <= 1) { // 一项及以下没必要
                dots.clear();
                removeAllViews();
                return;
            }
            while (dots.size() < size) {
                ImageView dot = new ImageView(getContext());
                LayoutParams params = new LayoutParams(
                        DimenUtil.dp2px(getContext(), 8.0f),
                        DimenUtil.dp2px(getContext(), 8.0f));
                params.setMargins(DimenUtil.dp2px(getContext(), 3.0f), 0, DimenUtil.dp2px(getContext(), 3.0f), 0);
                dot.setLayoutParams(params);
                dots.add(dot);
                addView(dot);
            }
            while (dots.size() > size) {
                final int index = dots.size() - 1;
                removeView(dots.get(index));
                dots.remove(index);
            }
            setIndex(0);
        }

        public void setIndex(int index) {
            // An index outside 0..size-1 leaves every dot in the normal style.
            for (int i = 0; i < dots.size(); ++i) {
                if (i == index) {
                    dots.get(i).setImageResource(R.drawable.shape_login_indicator_dot_press);
                } else {
                    dots.get(i).setImageResource(R.drawable.shape_login_indicator_dot_normal);
                }
            }
        }
    }


    /**
     * Inner class because its click handler reads the activity's about texts and URLs loaded from
     * config.json.
     */
    class PolicySpan extends ClickableSpan {
        PrivacyPolicyType type;
        public PolicySpan(PrivacyPolicyType policyType) {
            super();
            type = policyType;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#4285F4"));
            ds.setFakeBoldText(true);
            // The text size is set in pixels converted from 12dp, the same as NonLinkSpan, so link
            // and plain text match.
            ds.setTextSize(DimenUtil.dp2px(getApplicationContext(), 12.0f));
            ds.setUnderlineText(false); // 取消下滑线
        }

        @Override
        public void onClick(View widget) {
            // Both cases open the "SettingWebActivity" route with the page title as "text" and its
            // address as "http"; either extra is null if config.json had no matching section.
            switch (type) {
                case TERM_OF_USE: {
                    Router.getInstance().build("SettingWebActivity").putExtra("text", aboutServiceText)
                            .putExtra("http", aboutServiceUrl).exec(LoginActivity.this, 0);
                    break;
                }
                case PRIVACY_POLICY: {
                    Router.getInstance().build("SettingWebActivity").putExtra("text", aboutPrivacyText)
                            .putExtra("http", aboutPrivacyUrl).exec(LoginActivity.this, 0);
                    break;
                }
                default: {

                }
            }
        }
    }


    /**
     * Styles the plain parts of the policy line; it is a ClickableSpan with an empty onClick, so
     * tapping outside the links does nothing.
     */
    class NonLinkSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#333333"));
            ds.setTextSize(DimenUtil.dp2px(getApplicationContext(), 12.0f));
            ds.setUnderlineText(false); // 取消下滑线
        }

        @Override
        public void onClick(View widget) {

        }
    }
    enum PrivacyPolicyType {
        TERM_OF_USE,
        PRIVACY_POLICY
    }

    private String getResourceString(String string) {
        // Looks up a string resource by its name; an unknown name gives id 0, and getString then
        // throws Resources.NotFoundException.
        return getResources().getString(getResources().getIdentifier(string, "string", getPackageName()));
    }

    private void loginToServer() {
        // Sends a fixed test login through Retrofit, passing the current Firebase instance token
        // among the fields. The response is handled through the same callbacks as a third-party
        // login.
        RetrofitClient.getRetrofit("http://203.0.113.10:9090/social/").create(LoginService.class).login(2,
                "YOUR_TEST_ACCOUNT_ID",
                "",
                "",
                "",
                "",
                1,
                "",
                "",
                "",
                "1999-09-09",
                "",
                2,
                "",
                "",
                "",
                FirebaseInstanceId.getInstance().getToken(),
                3)
                .enqueue(new Callback<UserBaseModel<LoginResultModel>>() {

            @Override
            public void onResponse(Call<UserBaseModel<LoginResultModel>> call, Response<UserBaseModel<LoginResultModel>> response) {
                LogUtils.logResponse(response);
                // A body with code 200 is turned into a UserInfo that is saved and passed to
                // onLoginSuccess; any other code, an empty response or a network failure is
                // reported as error type 1.
                if (response != null && response.body() != null) {
                    LogUtils.log("AccountLogin","login server result : " + JsonUtils.toJson(response.body()));
                    if (response.body().code == 200) {
                        UserInfo info = new UserInfo();
                        info.addHeadImage(response.body().data.headImg);
                        info.uid = response.body().data.uid;
                        info.userName = response.body().data.userName;
                        info.token = response.body().data.token;
                        info.gender = response.body().data.gender;
                        info.birthTime = response.body().data.birthTime;

                        UserManager.getInstance().saveUserInfo(info);
                        onLoginSuccess(info);

                    } else {
                        onLoginFailed(1, "");
                        LogUtils.log("AccountLogin", "call login callback : " + JsonUtils.toJson(response.body()));
                    }
                } else {
                    onLoginFailed(1,"");
                }
            }
            @Override
            public void onFailure(Call<UserBaseModel<LoginResultModel>> call, Throwable t) {

                onLoginFailed(1,"");
            }
        });

        // Logged right after the request is queued, before any response arrives, since enqueue
        // runs the call asynchronously.
        LogUtils.log("AccountLogin","login server start");
    }
}
