package com.lanrovo.old.detect;

/** Stand-in for the native face-detection engine's helper, registered with MediaBridgeFactory. */
public class OldDetectHelper {
}
