/*
 * Starts MainActivity through a Robolectric controller and follows its ads through a day's start:
 * the home native ad, the launch cover with its interstitial, the splash cover and the splash
 * dialog shown on return. A remote-config switch written before start picks splash or launch,
 * AdSdk.setFailing makes slots fail, and IabHelper purchases make the user a paying one. Leaving
 * and returning uses pause/stop then restart/resume, with the main looper idled after each step so
 * posted ad work runs.
 */
package com.melnetor.ads.home;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.AppExecutor;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.Placeholder;
import com.melnetor.ads.AdManager;
import com.melnetor.ads.AdRequestManager;
import com.melnetor.ads.AdTests;
import com.melnetor.selfie.MainActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.Waits;

import com.cydelor.billing.util.IabHelper;
import com.cydelor.billing.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home's ads as the app's start joins them: the home ad, the launch cover and the splash ad. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdsTest {
    /**
     * The current home controller, set by start and used by leaveAndReturn and the tests that
     * pause or destroy it.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        AdTests.reset();
    }

    private MainActivity start(boolean splash) {
        // commit writes synchronously, so MainActivity reads the switch on create.
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", 0).edit()
                .putString("ss_mainact_splash_native_ad_switch_246", splash ? "1" : "0").commit();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work the start posted, such as the ad requests.
        shadowOf(Looper.getMainLooper()).idle();
        return home.get();
    }

    private void leaveAndReturn() {
        home.pause().stop();
        // Idling between the halves runs what leaving posted before the return starts.
        shadowOf(Looper.getMainLooper()).idle();
        home.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        // Fails with ClassCastException if the id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsThePlaceholderAd() {
        MainActivity activity = start(false);

        // Looked up from the decor view so the title is found wherever the ad's layout was added.
        assertEquals(Placeholder.title(115), text(activity.getWindow().getDecorView(), R.id.native_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_native_ad_imageview).getVisibility());
    }

    @Test
    public void homeShowsTheDefaultImageWhenItsAdFailsAndItOpensTheSubscription() {
        AdSdk.setFailing(115, true);
        MainActivity activity = start(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_ad_default_img).getVisibility());
        // The ad image becomes INVISIBLE rather than GONE, so it keeps its place under the default
        // image.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_native_ad_imageview).getVisibility());

        activity.findViewById(R.id.layout_ad_default_img).performClick();
        // The click starts SubscribeActivity, checked by the class name of the next started
        // intent.
        assertEquals("com.melnetor.selfie.subscribe.SubscribeActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPayingUserGetsNoHomeAdNorLaunchAd() {
        // Added before the start, so the user is already paying when the home opens.
        IabHelper.addPurchase(new Purchase("vip_month", System.currentTimeMillis()));
        try {
            MainActivity activity = start(false);
            // Runs delayed work up to one second, the time the launch ad is given in these tests.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(activity.findViewById(R.id.main_native_ad_imageview).isShown());
            assertFalse(launchRecorded());
        } finally {
            // AdTests.reset does not clear purchases, so they are cleared here even if an assert
            // failed.
            IabHelper.clearPurchases();
        }
    }

    @Test
    public void aUserWhoPaidMeanwhileGetsNoAdOnReturn() {
        // Each pass starts a new home, once with the splash switch on and once with it off.
        for (boolean splash : new boolean[]{true, false}) {
            start(splash);
            // The purchase comes after the start and before the return.
            IabHelper.addPurchase(new Purchase("vip_month", System.currentTimeMillis()));
            try {
                leaveAndReturn();
                assertTrue(ShadowDialog.getShownDialogs().isEmpty());
            } finally {
                IabHelper.clearPurchases();
            }
        }
    }

    private boolean launchRecorded() {
        // The day key uses the default time zone and the yyyy-MM-dd format.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The launch is recorded as a boolean under the day followed by _MAINAD in config_pref.
        return RuntimeEnvironment.getApplication().getSharedPreferences("config_pref", 0).getBoolean(day + "_MAINAD", false);
    }

    @Test
    public void launchCoverShowsTheLaunchAdAndClosesOnSkip() {
        MainActivity activity = start(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Showing the launch ad also marks today as having had it.
        assertTrue(launchRecorded());

        activity.findViewById(R.id.tv_ad_skip).performClick();
        assertFalse(activity.findViewById(R.id.tv_ad_skip).isShown());
    }

    @Test
    public void withoutItsAdTheLaunchCoverStaysPlainAndRecordsNoLaunch() {
        // Slot 545 fails, so the launch cover stays without an ad.
        AdSdk.setFailing(545, true);
        MainActivity activity = start(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.findViewById(R.id.tv_ad_skip).isShown());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(launchRecorded());

        activity.findViewById(R.id.tv_ad_skip).performClick();
        assertFalse(activity.findViewById(R.id.tv_ad_skip).isShown());
    }

    @Test
    public void aLaunchAdThatLoadsAfterTheUserLeftIsNotShown() {
        // the user leaves before the ad's answer runs, however long the start took
        home = Robolectric.buildActivity(MainActivity.class).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void splashShowsThePlaceholderAdAndClosesOnSkip() {
        MainActivity activity = start(true);
        // The one-second idle lets the splash ad load and fill the cover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Placeholder.title(246), text(activity.getWindow().getDecorView(), R.id.tv_ad_title));
        assertTrue(activity.findViewById(R.id.cl_ad_layout).isShown());

        activity.findViewById(R.id.tv_ad_skip).performClick();
        assertFalse(activity.findViewById(R.id.cl_ad_layout).isShown());
    }

    @Test
    public void leavingWhileTheSplashBackgroundWaitsForItsBlurCrashesNothing() throws Exception {
        // the ad is there at the start, so its picture is taken once the view is laid out
        AdRequestManager.getInstance().requestAd(246, "user_present_channel", null);
        // Idled so the ad is loaded before the home starts.
        shadowOf(Looper.getMainLooper()).idle();
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on any thread, including executor threads, are collected instead of ending
        // the test; the old handler comes back in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // the app's executor is busy with earlier work while the ad shows and the user leaves
        final CountDownLatch busy = new CountDownLatch(1);
        // Both tasks must be running before the home starts, so the work the splash queues on
        // AppExecutor waits until busy is released.
        final CountDownLatch started = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            AppExecutor.getInstance().execute(() -> {
                started.countDown();
                try {
                    busy.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        try {
            assertTrue(started.await(2, TimeUnit.MINUTES));
            MainActivity activity = start(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The activity is destroyed while its background work is still queued behind the
            // blocked tasks.
            home.pause().stop().destroy();
            busy.countDown();
            View skin = activity.findViewById(R.id.rl_ad_skin);
            // Waits until the skin view is hidden or something has crashed, whichever comes first.
            Waits.waitFor(() -> skin.getVisibility() == View.GONE || !crashes.isEmpty());
            assertEquals(List.of(), crashes);
        } finally {
            // Counting down again is harmless, and it frees the executor tasks if an assert failed
            // before the first countDown.
            busy.countDown();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void withoutItsAdTheSplashCoverStaysUntilTheHomeIsLeft() {
        // Slot 246 fails, so the splash cover shows its skip view without the ad layout.
        AdSdk.setFailing(246, true);
        MainActivity activity = start(true);
        assertTrue(activity.findViewById(R.id.tv_ad_skip).isShown());
        assertFalse(activity.findViewById(R.id.cl_ad_layout).isShown());

        // Leaving the home is what takes the plain cover away.
        home.pause().stop();
        assertFalse(activity.findViewById(R.id.tv_ad_skip).isShown());
    }

    @Test
    public void aReturnShowsTheSplashAdKeptForItInADialog() {
        MainActivity activity = start(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Skipping the splash leaves its ad kept for the return.
        activity.findViewById(R.id.tv_ad_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        leaveAndReturn();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SplashAdDialog);
        assertEquals(Placeholder.title(246), text(dialog.getWindow().getDecorView(), R.id.tv_ad_title));

        // Closing the dialog starts a new load for slot 246.
        dialog.findViewById(R.id.iv_ad_skip).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AdManager.isLoading(246));
    }

    @Test
    public void eachReturnShowsANewHomeInterstitial() {
        start(false);
        leaveAndReturn();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed so that the check after the second return can only pass on a newly shown
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();

        leaveAndReturn();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingTheHomeRequestsANewAdAndClosingItReleasesIt() {
        start(false);
        home.pause().stop();
        // Leaving the home starts a new load for slot 115 right away.
        assertTrue(AdManager.isLoading(115));

        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the home after the load leaves AdManager holding no ad for slot 115.
        home.destroy();
        assertFalse(AdManager.hasAd(115));
    }
}
