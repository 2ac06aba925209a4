/*
 * Forwards the module's analytics events to one static listener, which ChallengeHelper.init sets.
 * Until a listener is set, or after it is set to null, events are dropped.
 */
package com.cydelor.challenge.utils;

import java.util.Map;

/** The challenge module's analytics: each event goes to the listener that the app set. */
public class EventUtil {
    /**
     * Shared by every caller; the last call to setListener wins.
     */
    private static EventListener listener;

    public interface EventListener {
        void onEvent(String event);

        void onEvent(String event, String attrName, String attrValue);

        void onEvent(String event, Map<String, String> attrs);

        void setUserProperty(String name, String property);

        void onEvent(String tag, int id, String msg);
    }

    /**
     * Replaces any earlier listener; passing null turns events off.
     */
    public static void setListener(EventListener eventListener) {
        listener = eventListener;
    }

    /**
     * Each forwarder checks for a listener first, so a call before init does nothing.
     */
    public static void onEvent(String event) {
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    public static void onEvent(String event, String attrName, String attrValue) {
        if (listener != null) {
            listener.onEvent(event, attrName, attrValue);
        }
    }

    public static void onEvent(String event, Map<String, String> attrs) {
        if (listener != null) {
            listener.onEvent(event, attrs);
        }
    }
}
