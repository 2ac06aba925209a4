package com.melnetor;

import android.content.Context;

import com.cydelor.common.utils.LogUtils;

/** Sets up the shared melnetor libraries: for now their log switch. */
public class LibraryInitializer {

    public static void init(Context context, boolean debug) {
        LogUtils.setDebug(debug);
    }
}
