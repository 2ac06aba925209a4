package com.cydelor.ad.b;

import android.content.Context;

import com.cydelor.ad.interstitial.AdLoader;

/** Stand-in for the ad SDK's full-screen ad under its obfuscated name: the interstitial AdLoader. */
public class d extends AdLoader {

    public d(Context context, int slot) {
        super(context, slot);
    }

    public void a(c listener) {
        setListener(listener);
    }

    public void a() {
        load();
    }

    public boolean d() {
        return isLoaded();
    }

    public void c() {
        show();
    }

    public void e() {
        destroy();
    }
}
