package com.cydelor.ad;

/** Stand-in for the ad SDK's facade under its obfuscated name: the AdSdk singleton. */
public class e extends AdSdk {

    public static e a() {
        return (e) getInstance();
    }

    public ShowPeriod b() {
        return getShowPeriod();
    }

    /** Whether the slot's last request failed. */
    public boolean e(int slot) {
        return isLoadFailed(slot);
    }
}
