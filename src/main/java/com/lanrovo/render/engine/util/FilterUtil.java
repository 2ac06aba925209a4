package com.lanrovo.render.engine.util;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;

/** The render engine's filter helpers: set up with the application context. */
public class FilterUtil {
    private static Context appContext;
    private static final Filter EMPTY = new Filter("empty", 0, Filter.EMPTY_FRAGMENT_SHADER);

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The pass-through filter, used to copy a texture. */
    public static Filter getEmptyFilter() {
        return EMPTY;
    }
}
