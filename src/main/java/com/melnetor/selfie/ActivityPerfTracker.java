/*
 * Forwards activity lifecycle callbacks to StatApi and measures each resume-to-pause span of an
 * activity as a Firebase Performance trace. On resume, a trace named after the activity's simple
 * class name is started and stored in traces, and the activity is added to the shared
 * FrameMetricsAggregator. On pause, the frame histogram is taken back and folded into frozen, slow
 * and total frame counters, then the trace is stopped and dropped. A pause with no stored trace
 * only reaches StatApi, so counters are recorded only when resume comes before pause.
 */
package com.melnetor.selfie;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FrameMetricsAggregator;
import android.util.Log;
import android.util.SparseIntArray;

import com.melnetor.analytics.SessionTracker;
import com.melnetor.stat.StatApi;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity performance tracking
 * 1. Counts frozen, slow and total frames per activity in a Firebase trace
 * 2. Forwards activity lifecycle events to StatApi
 */
public class ActivityPerfTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Open traces keyed by simple class name; an entry exists only between onActivityResumed and
     * onActivityPaused.
     */
    Map<String, Trace> traces = new HashMap<String, Trace>();
    /**
     * A single aggregator serves every activity and records its frames from add until remove.
     */
    FrameMetricsAggregator frameMetrics = new FrameMetricsAggregator();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        StatApi.onCreate(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        StatApi.onStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        StatApi.onResume(activity);
        if (null != activity)
            SessionTracker.onResume(activity.getApplicationContext());
        Log.v("FirebasePerformance", "startTrace:" + activity.getClass().getSimpleName());
        Trace trace = FirebasePerformance.getInstance().newTrace(activity.getClass().getSimpleName());
        trace.start();
        traces.put(activity.getClass().getSimpleName(), trace);
        frameMetrics.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        StatApi.onPause(activity);
        // An activity whose resume never passed through this tracker has no entry, so it only gets
        // the StatApi call above.
        if (traces.containsKey(activity.getClass().getSimpleName())) {
            Log.v("FirebasePerformance", "stopTrace:" + activity.getClass().getSimpleName());
            Trace trace = traces.get(activity.getClass().getSimpleName());
            // remove returns one duration histogram per frame metric, or null; entries for metrics
            // that are not tracked are null, which is why both levels are checked below.
            SparseIntArray[] frameArrays = frameMetrics.remove(activity);
            // The aggregator keeps counting across activities: start the next span from zero.
            frameMetrics.reset();
            if (frameArrays != null) {
                for (SparseIntArray perFrame : frameArrays) {
                    if (perFrame != null)
                        for (int i = 0; i < perFrame.size(); i++) {
                            // Each entry maps a frame duration in ms to the number of frames that
                            // took it. Over 700 ms counts as frozen, over 16 ms as slow, and every
                            // frame adds to total_frames.
                            int duration = perFrame.keyAt(i);
                            int frames = perFrame.valueAt(i);
                            // Example: an entry of 20 ms with 3 frames adds 3 to slow_frames and
                            // to total_frames; 800 ms with 1 frame adds 1 to frozen_frames and
                            // total_frames; exactly 16 ms adds only to total_frames.
                            if (duration > 700) {
                                trace.incrementCounter("frozen_frames", frames);
                            } else if (duration > 16) {
                                trace.incrementCounter("slow_frames", frames);
                            }
                            trace.incrementCounter("total_frames", frames);
                        }
                }
            }
            trace.stop();
            // Removing the entry makes the next resume start a fresh trace instead of finding a
            // stopped one.
            traces.remove(activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        StatApi.onStop(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
