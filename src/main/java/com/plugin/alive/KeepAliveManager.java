package com.plugin.alive;

import android.content.Context;

import com.melnetor.stat.StatApi;

/** Keeps the app's presence known: reports the app active when started and on each ping. */
public class KeepAliveManager {
    private static KeepAliveManager instance;
    private final Context context;
    private boolean started;

    private KeepAliveManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized KeepAliveManager getInstance(Context context) {
        if (instance == null) {
            instance = new KeepAliveManager(context);
        }
        return instance;
    }

    public void start() {
        if (!started) {
            started = true;
            sendActive();
        }
    }

    public void sendActive() {
        StatApi.onEvent(context, "keep_alive_active");
    }
}
