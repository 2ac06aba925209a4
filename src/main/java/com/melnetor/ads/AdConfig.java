package com.melnetor.ads;

/** The ad placements' debug switch. */
public class AdConfig {
    public static boolean DEBUG = false;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }
}
