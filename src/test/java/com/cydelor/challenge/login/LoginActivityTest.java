/*
 * Tests the login screen that MainActivity opens for the "router@login" link. Before each test,
 * LoginServerStandIn is started and ClickUtil's last click time is reset. The PrimaryLogin and
 * SecondaryLogin sessions are given the identity, failure message or cancel that
 * StandInSignInActivity answers with. openLogin records each controller so that @After can destroy
 * the screens and clear the session identities. signIn taps a button, checks the request code,
 * builds the sign-in activity from the started intent and feeds its result back. fetched turns a
 * UserInfoCallback into a value through waitFor.
 */
package com.cydelor.challenge.login;

import static com.melnetor.selfie.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cydelor.challenge.R;
import com.cydelor.challenge.userprofile.GenderAndBirthdayEditActivity;
import com.cydelor.challenge.userprofile.HeadImageEditActivity;
import com.cydelor.login.LoginFacade;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.LoginServerStandIn;
import com.cydelor.login.server.UserInfoCallback;
import com.cydelor.login.thirdLogin.PrimaryLogin;
import com.cydelor.login.thirdLogin.SecondaryLogin;
import com.cydelor.login.thirdLogin.StandInSignInActivity;
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart;
import com.melnetor.account.LoginManager;
import com.melnetor.homepage.TopBannerTest;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.setting.SettingActivity;
import com.melnetor.selfie.setting.SettingWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The login screen as a push link opens it, against the sign-in and login server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final List<ActivityController<LoginActivity>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        LoginServerStandIn.start(RuntimeEnvironment.getApplication());
        // each test's clock starts again: the last click of a test before is no fast click
        ReflectionHelpers.setStaticField(com.cydelor.common.utils.ClickUtil.class, "lastClickTime", 0L);
    }

    @After
    public void closeScreens() {
        for (ActivityController<LoginActivity> screen : screens) {
            // Takes each screen through pause, stop and destroy, then clears the identities the
            // tests set.
            screen.pause().stop().destroy();
        }
        PrimaryLogin.session.identity = null;
        SecondaryLogin.session.identity = null;
    }

    /**
     * Builds a provider identity, using the name for both username and firstName.
     */
    static UserInfoFromThirdPart identity(String userId, String name, int gender, String photo, String birthday) {
        UserInfoFromThirdPart info = new UserInfoFromThirdPart();
        info.userId = userId;
        info.username = name;
        info.firstName = name;
        info.gender = gender;
        info.photoUrl = photo;
        info.birthday = birthday;
        return info;
    }

    private LoginActivity openLogin() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("link", "router@login")).setup().get();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Robolectric records a plain startActivity with request code -1, so this shows login was
        // not started for a result.
        assertEquals(-1, shadowOf(home).getNextStartedActivityForResult().requestCode);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Taps a login button and lets the provider's sign-in screen answer. */
    private static void signIn(LoginActivity login, int button, int requestCode) {
        // Advances the main looper by one second before each tap, so taps in a row within one test
        // are a second apart on its clock.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        login.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Only create() runs: the sign-in activity must set its result there, and that result is
        // handed back to the login screen's onActivityResult.
        Activity provider = Robolectric.buildActivity(StandInSignInActivity.class, started.intent).create().get();
        shadowOf(login).receiveResult(started.intent, shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());
    }

    /** Waits for a user info call's answer: the user, or the failure's code. */
    private static Object fetched(java.util.function.Consumer<UserInfoCallback> call) throws Exception {
        // A one-element array lets the anonymous callback store the answer; a UserInfo means
        // success and an Integer is the failure code. waitFor polls until either arrives.
        final Object[] answer = new Object[1];
        call.accept(new UserInfoCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                answer[0] = userInfo;
            }

            @Override
            public void onFail(String message, int code) {
                answer[0] = code;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void facebookLoginFromThePushLinkAndLogoutFromTheSettings() throws Exception {
        PrimaryLogin.session.identity = identity("fb-ann", "Ann Lee", 2, "https://example.com/ann.png", "1990-05-01");
        LoginActivity login = openLogin();
        // Two banner pages with one indicator dot each.
        assertEquals(2, ((ViewPager) login.findViewById(R.id.vp_banner)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) login.findViewById(R.id.iv_indicator_view)).getChildCount());
        TextView policy = login.findViewById(R.id.tv_bottom);
        String text = policy.getText().toString();
        assertEquals("By continuing you agree to our Terms of Use and \n Privacy Policy", text);
        Spanned spanned = (Spanned) policy.getText();
        // Clicks only the span that starts at "Privacy Policy"; it must open SettingWebActivity
        // with that title and the policy URL.
        for (ClickableSpan span : spanned.getSpans(0, text.length(), ClickableSpan.class)) {
            if (spanned.getSpanStart(span) == text.indexOf("Privacy Policy")) {
                span.onClick(policy);
            }
        }
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(SettingWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("Privacy Policy", web.getStringExtra("text"));
        assertEquals("https://example.com/privacy.html", web.getStringExtra("http"));

        signIn(login, R.id.ll_loginfacebook, 64206);
        // The progress dialog shows while the server login runs and is dismissed once the screen
        // finishes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(login::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(PrimaryLogin.session.signedIn);
        UserInfo user = LoginManager.getInstance().getLoginUser(login);
        assertEquals("Ann Lee", user.userName);
        assertEquals("https://example.com/ann.png", user.getHeadImageUrl(0));
        // The token is kept so the lookups after logout can reuse it.
        String token = user.token;

        UserInfo own = (UserInfo) fetched(cb -> LoginFacade.fetchUserInfo(login, cb));
        assertEquals(user.uid, own.uid);
        assertEquals(2, own.gender);
        assertEquals("Ann Lee", ((UserInfo) fetched(cb -> LoginFacade.fetchOtherUserInfo(login, user.uid, user.uid, token, cb))).userName);
        // An unknown uid comes back as failure code 404.
        assertEquals(404, fetched(cb -> LoginFacade.fetchOtherUserInfo(login, "no-one", user.uid, token, cb)));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(com.melnetor.selfie.R.id.rl_login_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.melnetor.selfie.R.id.alter_dialog_confirm).performClick();
        assertNull(LoginManager.getInstance().getLoginUser(settings));
        assertFalse(PrimaryLogin.session.signedIn);
        // the server lets the old token go
        waitFor(() -> Integer.valueOf(401).equals(fetched(cb -> LoginFacade.fetchOtherUserInfo(settings, user.uid, user.uid, token, cb))));
    }

    @Test
    public void failedAndCancelledSignInsReachTheScreen() throws Exception {
        LoginActivity login = openLogin();
        // The identity can be set after the screen opens, because it is only read when the sign-in
        // activity answers.
        PrimaryLogin.session.identity = identity("fb-bob", "Bob", 1, "https://example.com/bob.png", "1990-01-01");
        PrimaryLogin.session.failMessage = "provider down";
        signIn(login, R.id.ll_loginfacebook, 64206);
        // A provider failure shows errorCode 2 and logs the failure with reason third_part; a
        // cancel logs user_cancel.
        assertEquals("Login failed, please try again. errorCode :2", ShadowToast.getTextOfLatestToast());
        assertTrue(TopBannerTest.logged("chat_login_fail"));
        assertTrue(TopBannerTest.logged("reason=third_part"));

        SecondaryLogin.session.cancel = true;
        signIn(login, R.id.ll_logingmail, 64207);
        assertTrue(TopBannerTest.logged("reason=user_cancel"));

        // the server turns down a sign-in without a provider user id
        SecondaryLogin.session.identity = identity(null, "Nobody", 1, null, null);
        signIn(login, R.id.ll_logingmail, 64207);
        // A null provider user id fails on the server side: errorCode 3, reason "our", and the
        // screen stays open with no user saved.
        waitFor(() -> "Login failed, please try again. errorCode :3".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TopBannerTest.logged("reason=our"));
        assertFalse(login.isFinishing());
        assertNull(LoginManager.getInstance().getLoginUser(login));
    }

    @Test
    public void newGoogleUserCompletesTheHeadImageOrIsLoggedOutOnLeaving() throws Exception {
        SecondaryLogin.session.identity = identity("g-cy", "Cy", 1, null, "1990-01-01");
        LoginActivity login = openLogin();
        signIn(login, R.id.ll_logingmail, 64207);
        // The edit screen is started after the server answers; peeking waits for it without taking
        // it from the queue.
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult edit = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(HeadImageEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // Cancelling the head image step leaves no logged-in user and keeps the login screen open.
        shadowOf(login).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        assertNull(LoginManager.getInstance().getLoginUser(login));
        assertFalse(login.isFinishing());

        SecondaryLogin.session.identity = identity("g-dee", "Dee", 2, null, "1990-01-01");
        signIn(login, R.id.ll_logingmail, 64207);
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        edit = shadowOf(login).getNextStartedActivityForResult();
        HeadImageEditActivity page = Robolectric.buildActivity(HeadImageEditActivity.class, edit.intent).setup().get();
        // Saving before an image is picked does not finish the page.
        page.findViewById(R.id.btn_save).performClick();
        assertFalse(page.isFinishing());
        page.findViewById(R.id.btn_pick).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked content Uri becomes the head image, and saving then sets RESULT_OK.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        page.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(login).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        UserInfo user = LoginManager.getInstance().getLoginUser(login);
        assertEquals("content://media/external/images/media/7", user.getHeadImageUrl(0));
        // A login through the Google button must store third-party type 2.
        assertEquals(2, user.thirdPartType);
    }

    @Test
    public void profileWithoutGenderAsksGenderAndAnAgeOfThirteen() throws Exception {
        // Gender 0 sends the user to the gender and birthday page, logged as
        // complete_profile_gender.
        PrimaryLogin.session.identity = identity("fb-eve", "Eve", 0, "https://example.com/eve.png", null);
        LoginActivity login = openLogin();
        signIn(login, R.id.ll_loginfacebook, 64206);
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult edit = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(GenderAndBirthdayEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertTrue(TopBannerTest.logged("complete_profile_type=complete_profile_gender"));

        GenderAndBirthdayEditActivity page = Robolectric.buildActivity(GenderAndBirthdayEditActivity.class, edit.intent).setup().get();
        page.findViewById(R.id.rb_female).performClick();
        DatePicker birthday = page.findViewById(R.id.dp_birthday);
        // A birthday twelve years before the current year is refused with the under-13 toast and
        // the page stays open.
        birthday.updateDate(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 12, 0, 1);
        page.findViewById(R.id.btn_save).performClick();
        assertEquals("You must be at least 13 years old.", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        birthday.updateDate(1995, 5, 15);
        page.findViewById(R.id.btn_save).performClick();
        // The page's own result code is handed back to the login screen, which then finishes with
        // the saved gender and birth time.
        shadowOf(login).receiveResult(edit.intent, shadowOf(page).getResultCode(), null);
        assertTrue(login.isFinishing());
        UserInfo user = LoginManager.getInstance().getLoginUser(login);
        assertEquals(2, user.gender);
        assertEquals(803174400000L, user.birthTime);
    }
}
