package com.melnetor.ads;

/** A host's ad policy. */
public interface AdPolicy {
    /** May ads load and show here. */
    boolean canShow();

    /** Show a full-screen ad as soon as it has loaded. */
    default boolean isAutoRefresh() {
        return false;
    }

    /** Does the host show native ads. */
    default boolean isNativeSupported() {
        return false;
    }
}
