/*
 * Tests `ActivityPerfTracker` as an activity lifecycle callback. It writes lifecycle states to
 * "StatApi" and frame counts for each activity's span to "Trace", taken from its `frameMetrics`
 * aggregator. The first test swaps in an aggregator whose `remove` returns fixed durations. The
 * second writes counts straight into the real aggregator's arrays between two activities' spans.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FrameMetricsAggregator;
import android.util.SparseIntArray;

import com.melnetor.homepage.TopBannerTest;
import com.melnetor.selfie.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActivityPerfTrackerTest {

    @Test
    public void lifecycleGoesToStatApiAndFramesAreCountedPerDuration() {
        // the tracker that MainApplication registers
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        for (String state : new String[]{"create", "start", "resume", "pause", "stop"}) {
            assertTrue(TopBannerTest.logged("page " + state + " MainActivity"));
        }

        ActivityPerfTracker tracker = new ActivityPerfTracker();
        // frames by duration in ms: 100 of 5 ms, 3 of 20 ms, 1 of 800 ms
        tracker.frameMetrics = new FrameMetricsAggregator() {
            @Override
            public SparseIntArray[] remove(Activity activity) {
                SparseIntArray durations = new SparseIntArray();
                durations.put(5, 100);
                durations.put(20, 3);
                durations.put(800, 1);
                return new SparseIntArray[]{durations};
            }
        };
        // Registered alongside the app's own tracker, so both log; the loop below keeps the last
        // matching line, which comes from the last one to log.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        String counts = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Trace")) {
            if (item.msg.contains("total_frames")) {
                counts = item.msg;
            }
        }
        assertTrue(counts, counts.contains("total_frames=104") && counts.contains("slow_frames=3")
                && counts.contains("frozen_frames=1"));
    }

    @Test
    public void eachTraceCountsOnlyItsOwnSpansFrames() {
        ActivityPerfTracker tracker = new ActivityPerfTracker();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // `put` replaces rather than adds, so the 5 ms bucket holds 13 during MainActivity's span
        // and 5 during SettingActivity's. The Setting trace must report 5, not 13 or 18.
        tracker.frameMetrics.getMetrics()[FrameMetricsAggregator.TOTAL_INDEX].put(5, 13);
        home.pause();
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        tracker.frameMetrics.getMetrics()[FrameMetricsAggregator.TOTAL_INDEX].put(5, 5);
        setting.pause();
        String counts = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Trace")) {
            // Trace lines begin with the activity's simple name; the last matching one is kept.
            if (item.msg.startsWith("SettingActivity")) {
                counts = item.msg;
            }
        }
        assertTrue(counts, counts.contains("total_frames=5"));
    }
}
