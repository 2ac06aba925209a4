/*
 * A singleton bound to the application context; the started flag makes later start calls do
 * nothing, so there is one receiver and one timer. The hourly timer reposts itself on a Handler of
 * the thread that called start, which therefore needs a Looper, usually the main thread.
 */
package com.plugin.alive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.melnetor.stat.StatApi;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the app's presence known: once started, it posts "user_present_event_bus" when the user
 * unlocks the phone and "event_bus_send_active_h" every hour; the app answers the latter with
 * sendActive.
 */
public class KeepAliveManager {
    private static final long HOUR = 60 * 60 * 1000;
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
        if (started) {
            return;
        }
        started = true;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                EventBus.getDefault().post("user_present_event_bus");
            }
        }, new IntentFilter(Intent.ACTION_USER_PRESENT));
        final Handler handler = new Handler();
        // post, not postDelayed, so the first active event goes out at once and the rest follow an
        // hour apart.
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post("event_bus_send_active_h");
                // The hour counts from when this run happened, so a busy queue pushes later posts
                // back.
                handler.postDelayed(this, HOUR);
            }
        });
    }

    public void sendActive() {
        StatApi.onEvent(context, "keep_alive_active");
    }
}
