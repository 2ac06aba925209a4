package com.google.firebase.perf.metrics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for a Firebase Performance trace: keeps its counters and logs them when stopped. */
public class Trace {
    private final String name;
    private final Map<String, Long> counters = new HashMap<>();

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
    }

    public void incrementCounter(String counter, long by) {
        Long value = counters.get(counter);
        counters.put(counter, value == null ? by : value + by);
    }

    public void stop() {
        Log.i("Trace", name + " " + counters);
    }
}
