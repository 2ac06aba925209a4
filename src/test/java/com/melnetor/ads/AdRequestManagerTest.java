/*
 * Tests AdRequestManager's preload, request and load-and-show paths against the AdSdk test double,
 * where setFailing makes a slot's loads fail. Loads complete only when the main looper is idled,
 * so each test idles it after a request before checking AdManager or the callbacks. AdTests.reset
 * clears the static ad state before each test.
 */
package com.melnetor.ads;

import android.os.Looper;

import com.cydelor.ad.AdSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdRequestManagerTest {

    @Before
    public void setUp() throws Exception {
        // Clears the slot maps and failing slots that an earlier test left in the statics.
        AdTests.reset();
    }

    @Test
    public void unlockPreloadsTheHomeAndLaunchAds() {
        // One preload leaves slot 115 loaded in AdManager and slot 545 loaded in AdRequestManager
        // once the looper runs.
        AdRequestManager.getInstance().preloadSplash("user_present_channel", true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AdManager.isLoaded(115));
        assertTrue(AdRequestManager.getInstance().isLoaded(545));
    }

    @Test
    public void afterAFailedLaunchAdTheUnlockPreloadsTheSplashAd() {
        // Slot 545 fails, so the first preload ends without it.
        AdSdk.setFailing(545, true);
        AdRequestManager.getInstance().preloadSplash("user_present_channel", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Called again without idling, the preload after the failure starts a load on slot 246.
        AdRequestManager.getInstance().preloadSplash("user_present_channel", true);

        assertTrue(AdManager.isLoading(246));
    }

    @Test
    public void aDismissedAdIsReloadedOnTheNextRequest() {
        AdRequestManager.getInstance().requestAd(246, "start_app_channel", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Marking the loaded ad as dismissed makes the next request, even on another channel,
        // start a new load.
        AdManager.markDismissed(246);
        AdRequestManager.getInstance().requestAd(246, "start_app_dialog_channel", null);

        assertTrue(AdManager.isLoading(246));
    }

    @Test
    public void loadAndShowTellsItsCallbackWhetherTheAdLoaded() {
        final List<String> results = new ArrayList<>();
        AdRequestManager.LoadCallback callback = new AdRequestManager.LoadCallback() {
            @Override
            public void onLoadSuccess() {
                results.add("loaded");
            }

            @Override
            public void onLoadFailed() {
                results.add("failed");
            }
        };
        // Slot 229 fails and slot 545 loads, so the two calls take the two callback paths.
        AdSdk.setFailing(229, true);
        AdRequestManager.getInstance().loadAndShow(RuntimeEnvironment.getApplication(), 545, "start_app_channel", callback);
        // Idling after each call keeps the order fixed: loaded first, then failed.
        shadowOf(Looper.getMainLooper()).idle();
        AdRequestManager.getInstance().loadAndShow(RuntimeEnvironment.getApplication(), 229, "user_present_channel", callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("loaded", "failed"), results);
    }
}
