/*
 * Tests RewardVideoAd's callbacks by recording each one as a string, in order, so a test compares
 * the whole sequence. A loaded ad shows as a dialog, and dismissing that dialog produces the
 * reward and the close. A failing slot must report exactly one failure even after a minute of
 * delayed work.
 */
package com.melnetor.ads;

import android.app.Activity;
import android.os.Looper;

import com.cydelor.ad.AdSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {
    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();
    private final RewardVideoAd.RewardListener listener = new RewardVideoAd.RewardListener() {
        @Override
        public void onVideoAdClosed() {
            events.add("closed");
        }

        @Override
        public void onRewarded(boolean isSuccess) {
            events.add("rewarded " + isSuccess);
        }

        @Override
        public void onShowed() {
            events.add("showed");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onVideoAdLoadFailed() {
            events.add("failed");
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdTests.reset();
        // Created after the reset so the ad classes start from empty state with this activity.
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void theVideoShowsOnLoadAndRewardsWhenClosed() {
        new RewardVideoAd(467).load(activity, listener);
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the shown dialog triggers the reward and close callbacks, which run on the next
        // idle.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("showed", "rewarded true", "closed"), events);
    }

    @Test
    public void aFailedLoadIsReportedOnce() {
        AdSdk.setFailing(467, true);
        new RewardVideoAd(467).load(activity, listener);
        // Idling 61 seconds also runs any delayed retry or timeout the load scheduled; a second
        // failure report would show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        assertEquals(List.of("failed"), events);
    }
}
