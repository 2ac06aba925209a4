/*
 * Each Builder fills one NativeAd with its root and view ids, which i.render reads. build returns
 * that same object every time it is called.
 */
package com.cydelor.ad.nativead;

import android.app.Activity;
import android.view.View;

/** Stand-in for the ad SDK's native ad views, built with NativeAd.Builder. */
public class NativeAd extends i {

    public static class Builder {
        private final NativeAd nativeAd = new NativeAd();

        public Builder(View root) {
            nativeAd.root = root;
        }

        /** The placeholder ad needs no activity. */
        public Builder setActivity(Activity activity) {
            return this;
        }

        public Builder setTitleId(int id) {
            nativeAd.titleId = id;
            return this;
        }

        public Builder setIconId(int id) {
            nativeAd.iconId = id;
            return this;
        }

        public Builder setCoverId(int id) {
            nativeAd.coverId = id;
            return this;
        }

        /** The placeholder ad has no description. */
        public Builder setDescId(int id) {
            return this;
        }

        public Builder setButtonId(int id) {
            nativeAd.buttonId = id;
            return this;
        }

        public Builder setAdChoicesId(int id) {
            nativeAd.adChoicesId = id;
            return this;
        }

        public NativeAd build() {
            return nativeAd;
        }
    }
}
