package com.melnetor.selfie;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The one wait of the tests: it runs the main looper, its clock going on as the wait's, until
 * done holds, so that work on other threads can post its answer. It ends as soon as done holds
 * and allows two minutes, for a busy machine.
 */
public class Waits {

    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.nanoTime() + 120_000_000_000L;
        while (!done.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }
}
