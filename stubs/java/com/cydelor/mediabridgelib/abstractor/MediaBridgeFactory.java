package com.cydelor.mediabridgelib.abstractor;

/** Stand-in for the native media bridge: it keeps the face-detection classes registered with it. */
public class MediaBridgeFactory {
    private static Class<?> detectFactory;
    private static Class<?> detectHelper;

    public static void initDetect(Class<?> factory, Class<?> helper) {
        detectFactory = factory;
        detectHelper = helper;
    }
}
