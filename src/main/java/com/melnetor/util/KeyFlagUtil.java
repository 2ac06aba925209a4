package com.melnetor.util;

import android.content.Context;

/** Flags that are set once and stay, one key each, in the preference file of their name. */
public class KeyFlagUtil {

    public static void setFlag(Context context, String key) {
        PrefUtil.put(context, key, key, true);
    }
}
