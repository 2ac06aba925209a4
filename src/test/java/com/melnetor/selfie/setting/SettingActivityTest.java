/*
 * Drives the settings screen in Robolectric the way a user would: each test opens it from the home
 * screen's settings button, clicks rows, answers dialogs, then checks both the widgets and the
 * values held by the AppConfig singleton. setUp resets that singleton before any activity is
 * built, so every screen starts from default values. The static helpers freshAppConfig and
 * openSettings are shared with SubscriptionTest. Started intents are read back through next, which
 * pops Robolectric's queue of started activities, so each click is followed by its own read to
 * keep later assertions matched to the click that caused them.
 */
package com.melnetor.selfie.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.melnetor.account.LoginManager;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.setting.feedback.FeedbackActivity;
import com.melnetor.selfie.setting.feedback.FeedbackHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** AppConfig is a process-wide singleton; each test gets a fresh one, as a new process would. */
    public static void freshAppConfig() throws Exception {
        // Clearing the static field makes the next getInstance build a new object; otherwise
        // values stored by an earlier test in the same JVM could carry into this one.
        ReflectionHelpers.setStaticField(AppConfig.class, "instance", null);
        // The new instance gets the Robolectric application as its context here, before any
        // activity reads a setting through it.
        AppConfig.getInstance().context = RuntimeEnvironment.getApplication();
    }

    /** The settings screen as the home screen's settings entry opens it. */
    public static SettingActivity openSettings() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // their click listeners are wired before the click.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_home_setting).performClick();
        // The click only records the intent in the shadow. The settings screen is then built from
        // that same intent, so it sees whatever extras the home screen set.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /**
     * Returns null once the queue is empty. Tests use that null to show that a click started
     * nothing.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Before
    public void setUp() throws Exception {
        freshAppConfig();
    }

    @Test
    public void switchesStoreTheirValuesAndShowThemAgain() {
        SettingActivity settings = openSettings();
        AppConfig config = AppConfig.getInstance();
        // Each row click flips its switch once, so each assertion below gives the opposite of that
        // setting's starting value. The real-time row comes last so that its confirmation is the
        // latest dialog.
        for (int row : new int[]{R.id.model_home_open_rl, R.id.save_image_rl, R.id.mirror_rl,
                R.id.fastselfiemode_rl, R.id.realtimebeauty_rl}) {
            settings.findViewById(row).performClick();
        }
        // turning the real-time effect off asks; confirm keeps it off
        Dialog ask = ShadowDialog.getLatestDialog();
        // The confirmation is identified by its message text before it is confirmed.
        assertEquals(settings.getString(R.string.setting_realtime_effect_toast),
                ((TextView) ask.findViewById(R.id.alter_dialog_message)).getText().toString());
        ask.findViewById(R.id.alter_dialog_confirm).performClick();

        assertFalse(config.isSettingHomeOpen());
        assertTrue(config.isSaveOriginImage());
        assertFalse(config.isMirrorEnabled());
        assertTrue(config.isFastSelfie());
        assertFalse(config.isRealtimeEffect());

        // A second screen built from scratch must read the stored values back, which shows they
        // live in AppConfig and not only in the first screen's widgets.
        SettingActivity again = openSettings();
        assertFalse(((SwitchButton) again.findViewById(R.id.home_open_md)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.save_sb_md)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.mirror_sb_md)).isChecked());
        assertTrue(((SwitchButton) again.findViewById(R.id.fastselfiemode_sb_md)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.btn_switch_realtimeeffect)).isChecked());

        // a tap on the switch itself stores its value too
        ((SwitchButton) again.findViewById(R.id.mirror_sb_md)).setChecked(true);
        assertTrue(config.isMirrorEnabled());
    }

    @Test
    public void cancellingRealtimeEffectOffKeepsItOn() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.realtimebeauty_rl).performClick();
        // After cancel, both the switch and the stored value still read true, so the row click
        // alone does not commit the change.
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_cancel).performClick();
        assertTrue(((SwitchButton) settings.findViewById(R.id.btn_switch_realtimeeffect)).isChecked());
        assertTrue(AppConfig.getInstance().isRealtimeEffect());
    }

    @Test
    public void aRealtimeEffectTurnedOffOnAnotherSettingsScreenStaysOffOnResume() {
        // The first screen is built and then paused, like a settings screen left behind in the
        // back stack.
        ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class).setup().pause();
        SettingActivity other = openSettings();
        other.findViewById(R.id.realtimebeauty_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
        // On resume the screen must re-read AppConfig; otherwise its switch would still show the
        // value it held when paused.
        first.resume();
        assertFalse(((SwitchButton) first.get().findViewById(R.id.btn_switch_realtimeeffect)).isChecked());
        assertFalse(AppConfig.getInstance().isRealtimeEffect());
    }

    @Test
    public void rowsOpenTheirScreens() {
        SettingActivity settings = openSettings();

        settings.findViewById(R.id.watermark_rl).performClick();
        assertEquals(SettingWaterMarkActivity.class.getName(), next(settings).getComponent().getClassName());
        // Opening the watermark screen also clears this flag, which reads true while it is absent.
        assertFalse(AppConfig.getInstance().getBooleanDefaultTrue("sp_key_setting_watermark_newdot_180308"));

        settings.findViewById(R.id.feed_back_rl).performClick();
        assertEquals(FeedbackActivity.class.getName(), next(settings).getComponent().getClassName());

        settings.findViewById(R.id.settint_about).performClick();
        assertEquals(AboutActivity.class.getName(), next(settings).getComponent().getClassName());

        settings.findViewById(R.id.settint_fqa).performClick();
        Intent faq = next(settings);
        // The title and page address travel as the "text" and "http" extras, the same keys
        // SettingWebActivity reads in webPageShowsItsTitleAndAddress.
        assertEquals(SettingWebActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("FAQ", faq.getStringExtra("text"));
        assertEquals("http://res.app.example/aboutus/src/fqa/fqa_en.html", faq.getStringExtra("http"));

        settings.findViewById(R.id.love_me_rl).performClick();
        assertEquals("market://details?id=photo.editor.filter.camera", next(settings).getDataString());
        // Besides opening the store page, the rating row records in its own preferences file that
        // the user went there.
        assertTrue(settings.getSharedPreferences("likeapp20151130", 0).getBoolean("likeappOk", false));

        settings.findViewById(R.id.model_filter_share_rl).performClick();
        // The share row starts a chooser; the actual ACTION_SEND intent is wrapped in its
        // EXTRA_INTENT extra.
        Intent share = next(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));

        // with a network, check version has nothing to show; the title's third tap shows the support address
        settings.findViewById(R.id.check_version_rl).performClick();
        // A null here means the click started no activity while a network was available.
        assertEquals(null, next(settings));
        for (int i = 0; i < 3; i++) {
            settings.findViewById(R.id.tv_title).performClick();
        }
        assertEquals("support@app.example", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineRowsOnlyToast() {
        SettingActivity settings = openSettings();
        // The network is cleared after openSettings, so the screen itself opens normally and only
        // the later clicks see no connection.
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        settings.findViewById(R.id.feed_back_rl).performClick();
        assertEquals(settings.getString(R.string.sns_msg_network_unavailable), ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.check_version_rl).performClick();
        assertEquals(settings.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        // Neither offline click started an activity; each only showed a toast.
        assertEquals(null, next(settings));
    }

    @Test
    public void adjustCameraRotatesTheChosenCamera() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.model_adjust_camera_rl).performClick();
        // Picking the front camera in the chooser dialog opens the camera in its adjustment mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_dialog_front).performClick();
        Intent open = next(settings);
        assertEquals(CameraActivity.class.getName(), open.getComponent().getClassName());
        // The extra's value equals its own key; it marks this launch as coming from settings.
        assertEquals("is_from_setting", open.getStringExtra("is_from_setting"));

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        camera.findViewById(R.id.btn_camera_rotate).performClick();
        camera.findViewById(R.id.btn_camera_adjust_done).performClick();
        // One rotate tap stores 90 degrees for the camera chosen here, kept under index 1, while
        // index 0 keeps 0.
        assertEquals(90f, AppConfig.getInstance().getRotateDegree(1), 0f);
        assertEquals(0f, AppConfig.getInstance().getRotateDegree(0), 0f);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // The camera and settings screens were built separately, so the camera's result is handed
        // back by hand; the settings screen answers it with the success toast.
        shadowOf(settings).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(settings.getString(R.string.dialog_adjust_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutEndsTheLogin() {
        // With no stored user, the logout row is hidden.
        assertEquals(View.GONE, openSettings().findViewById(R.id.ll_login_out).getVisibility());

        Context app = RuntimeEnvironment.getApplication();
        // Seeds a logged-in user into the preferences the login check reads. commit writes
        // synchronously, so the value is in place before the next screen is built.
        app.getSharedPreferences("sp_name_user", 0).edit()
                .putString("sp_key_user_info", "{\"uid\":\"42\",\"userName\":\"Ann\"}").commit();
        app.getSharedPreferences("challenge_user", 0).edit().putString("uid", "42").commit();
        // A new screen is opened because the logout row's visibility is decided while the screen
        // is built.
        SettingActivity settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_login_out).getVisibility());

        settings.findViewById(R.id.rl_login_out).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.alter_dialog_confirm).performClick();
        // Confirming closes the dialog, hides the row, clears the login user and empties the
        // second preferences file.
        assertFalse(confirm.isShowing());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_login_out).getVisibility());
        assertEquals(null, LoginManager.getInstance().getLoginUser(app));
        assertTrue(app.getSharedPreferences("challenge_user", 0).getAll().isEmpty());
    }

    @Test
    public void webPageShowsItsTitleAndAddress() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Router resolves the name "SettingWebActivity" to its class and starts it from home
        // with request code 0.
        Router.getInstance().build("SettingWebActivity").putExtra("text", "Terms")
                .putExtra("http", "http://res.app.example/terms.html").exec(home, 0);
        Intent open = next(home);
        assertEquals(SettingWebActivity.class.getName(), open.getComponent().getClassName());

        SettingWebActivity web = Robolectric.buildActivity(SettingWebActivity.class, open).setup().get();
        assertEquals("Terms", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // ShadowWebView records the last URL passed to the WebView, so the address can be checked
        // without fetching any page.
        ShadowWebView shadow = shadowOf((android.webkit.WebView) web.findViewById(R.id.setting_web_view));
        assertEquals("http://res.app.example/terms.html", shadow.getLastLoadedUrl());
    }

    @Test
    public void feedbackGoesOutAsMailToSupport() {
        FeedbackHelper.init(RuntimeEnvironment.getApplication()); // MainApplication does this on its executor
        // The helper is initialised first because the feedback screen is built right after and
        // relies on it.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.btn_feedback_send).performClick();
        // An empty message sends nothing.
        assertEquals(null, next(feedback));

        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("More stickers please");
        feedback.findViewById(R.id.btn_feedback_send).performClick();
        // The mail intent is wrapped in a chooser. Its text starts with the typed content and may
        // carry more after it.
        Intent mail = next(feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@app.example", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("More stickers please"));
    }

    @Test
    public void watermarkScreenStoresItsChoice() {
        SettingWaterMarkActivity screen = Robolectric.buildActivity(SettingWaterMarkActivity.class).setup().get();
        SwitchButton watermark = screen.findViewById(R.id.watermark_sb_md);
        assertTrue(watermark.isChecked());
        // Turning the switch off stores index 0 at once, with no confirm step.
        watermark.setChecked(false);
        assertEquals(0, AppConfig.getInstance().getWatermarkIndex());
    }
}
