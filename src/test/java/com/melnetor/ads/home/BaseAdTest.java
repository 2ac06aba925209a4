package com.melnetor.ads.home;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.ViewStubCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydelor.ad.AdSdk;
import com.cydelor.ad.Placeholder;
import com.melnetor.ads.AdManager;
import com.melnetor.ads.AdManager2;
import com.melnetor.ads.AdTests;
import com.melnetor.selfie.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch screen's ads, as BaseAd.Builder builds them: the splash native ad and the launch cover. */
@RunWith(RobolectricTestRunner.class)
public class BaseAdTest {
    private final List<Integer> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            messages.add(message.what);
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AdTests.reset();
        activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        ViewStubCompat stub = new ViewStubCompat(activity, null);
        stub.setId(R.id.vsc_home_page_ads_launch_view);
        root.addView(stub);
        activity.setContentView(root);
    }

    @After
    public void skip() {
        View skip = activity.findViewById(R.id.tv_ad_skip);
        if (skip != null) {
            skip.performClick();
        }
    }

    private BaseAd build(boolean splash) {
        BaseAd ad = new BaseAd.Builder().setActivity(activity, splash).setHandler(handler).build();
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    @Test
    public void splashShowsThePlaceholderAdAndClosesOnSkip() {
        BaseAd splash = build(true);
        assertEquals(Placeholder.title(246), ((TextView) activity.findViewById(R.id.tv_ad_title)).getText().toString());
        assertTrue(messages.contains(36865));

        activity.findViewById(R.id.tv_ad_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.contains(36866));
        assertTrue(splash.isLoaded());
    }

    @Test
    public void splashReportsTheStateOfThePreloadedAd() {
        AdSdk.setFailing(246, true);
        AdManager2.getInstance().requestAd(246, "user_present_channel", null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.clear();

        build(true);
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatApi")) {
            events.add(item.msg);
        }
        assertTrue(events.contains("splash_ad_status {status=not_loaded}"));
        assertTrue(events.contains("BM_ad_status_before_launch {ads_status=loadFail}"));
    }

    @Test
    public void aSkippedSplashLeavesANewAdForTheNextLaunch() {
        build(true);
        activity.findViewById(R.id.tv_ad_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AdManager.isLoaded(246));
    }

    private boolean launchRecorded() {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return activity.getSharedPreferences("config_pref", 0).getBoolean(day + "_MAINAD", false);
    }

    @Test
    public void launchCoverRecordsTheLaunchWhenItsAdLoadsAndClosesOnSkip() {
        BaseAd cover = build(false);
        assertTrue(launchRecorded());

        activity.findViewById(R.id.tv_ad_skip).performClick();
        assertTrue(cover.isLoaded());
    }

    @Test
    public void aFailedLaunchAdRecordsNoLaunch() {
        AdSdk.setFailing(545, true);
        build(false);

        assertFalse(launchRecorded());
    }
}
