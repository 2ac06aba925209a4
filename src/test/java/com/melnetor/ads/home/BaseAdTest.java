/*
 * Builds the splash ad through BaseAd.Builder on a bare activity and checks the StatApi log lines
 * it writes. Slot 246 is requested and fails before the build, so the splash has to report that
 * the preloaded ad never loaded.
 */
package com.melnetor.ads.home;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.ViewStubCompat;

import com.cydelor.ad.AdSdk;
import com.melnetor.ads.AdRequestManager;
import com.melnetor.ads.AdTests;
import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash ad as BaseAd.Builder builds it, on a screen that holds only the launch view's stub. */
@RunWith(RobolectricTestRunner.class)
public class BaseAdTest {

    @Test
    public void splashReportsTheStateOfThePreloadedAd() throws Exception {
        AdTests.reset();
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The layout holds only a ViewStubCompat carrying the launch view's id, which the builder
        // inflates.
        ViewStubCompat stub = new ViewStubCompat(activity, null);
        stub.setId(R.id.vsc_home_page_ads_launch_view);
        activity.setContentView(stub);
        AdSdk.setFailing(246, true);
        // The failed request is idled through first, so the failure is recorded before the builder
        // reads it.
        AdRequestManager.getInstance().requestAd(246, "user_present_channel", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the log keeps only the lines written from the build onward.
        ShadowLog.clear();

        new BaseAd.Builder().setActivity(activity, true).setHandler(new Handler(Looper.getMainLooper())).build();
        // the skip stops the splash's countdown
        activity.findViewById(R.id.tv_ad_skip).performClick();
        List<String> events = new ArrayList<>();
        // StatApi events are read from logcat by tag; each message is the event name followed by
        // its parameter map.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatApi")) {
            events.add(item.msg);
        }
        assertTrue(events.contains("splash_ad_status {status=not_loaded}"));
        assertTrue(events.contains("BM_ad_status_before_launch {ads_status=loadFail}"));
    }
}
