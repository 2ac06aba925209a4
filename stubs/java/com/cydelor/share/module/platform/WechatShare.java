package com.cydelor.share.module.platform;

import android.content.Context;

/** Stand-in for the WeChat share SDK: shares the app's link through the WeChat app. */
public class WechatShare {
    private final Context context;

    private WechatShare(Context context) {
        this.context = context;
    }

    public static WechatShare getInstance(Context context) {
        return new WechatShare(context.getApplicationContext());
    }

    public boolean share() {
        return AppShare.send(context, "com.tencent.mm");
    }
}
