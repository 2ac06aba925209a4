package com.melnetor.util;

import android.content.Context;

/** The app can be rated in its store unless it was built for a restricted store channel. */
public class RateUtil {

    public static boolean canRate(Context context) {
        return !ChannelUtil.isRestrictedChannel(context);
    }
}
