package com.melnetor.util;

/** The app's debug switch. */
public class DebugConfig {
    public static boolean DEBUG = false;
}
