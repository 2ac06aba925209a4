package com.melnetor.analytics;

import android.content.Context;

import com.melnetor.stat.StatApi;

import java.util.HashMap;
import java.util.Map;

/** Events with parameters and the names of the resource categories; hands events on to StatApi. */
public class CategoryTracker {

    public static void onEvent(Context context, String event) {
        StatApi.onEvent(context, event);
    }

    public static void onEvent(Context context, String event, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        StatApi.onEvent(context, event, params);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        StatApi.onEvent(context, event, params);
    }

    /** The name of a resource category, as the events use it: 4 filter, 5 collage, 7 sticker, 9 collage template, 16 makeup. */
    public static String getCategoryName(int category) {
        switch (category) {
            case 4:
                return "filter";
            case 5:
                return "collage";
            case 7:
                return "sticker";
            case 9:
                return "collageex";
            case 16:
                return "makeup";
            default:
                return String.valueOf(category);
        }
    }
}
