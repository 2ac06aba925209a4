/*
 * One shared instance, which only stores the context that init gives it.
 */
package com.cydelor.beautyedit;

import android.content.Context;

/** Stand-in for the beauty-edit SDK. */
public class BeautyEditSdk {
    private static final BeautyEditSdk instance = new BeautyEditSdk();
    private Context context;

    public static BeautyEditSdk getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }
}
