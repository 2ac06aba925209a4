package com.cydelor.ad.d;

import android.content.Context;

import com.cydelor.ad.interstitial.AdLoader;

/**
 * Stand-in for the ad SDK's rewarded video (obfuscated name): a full-screen placeholder ad, the
 * interstitial AdLoader, with no video to pause or resume.
 */
public class f extends AdLoader {

    public f(Context context, int slot) {
        super(context, slot);
    }

    public void a(e listener) {
        setListener(listener);
    }

    public void a() {
        load();
    }

    public void c() {
        show();
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
        destroy();
    }
}
