package com.lanrovo.old.factory;

/** Stand-in for the native face-detection engine's factory, registered with MediaBridgeFactory. */
public class OldDetectFactory {
}
