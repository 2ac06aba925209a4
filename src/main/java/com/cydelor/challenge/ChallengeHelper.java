package com.cydelor.challenge;

import android.app.Application;

import com.cydelor.challenge.utils.EventUtil;

/** The challenge module: its events reach the app through the listener given here. */
public class ChallengeHelper {

    public static void init(Application application, EventUtil.EventListener listener) {
        EventUtil.setListener(listener);
    }
}
