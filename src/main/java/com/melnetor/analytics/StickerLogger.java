/*
 * Forwards a bare event name, with its context, to StatApi.onEvent.
 */
package com.melnetor.analytics;

import android.content.Context;

import com.melnetor.stat.StatApi;

/** Hands events on to StatApi. */
public class StickerLogger {

    public static void onEvent(Context context, String event) {
        StatApi.onEvent(context, event);
    }
}
