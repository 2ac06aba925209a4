package com.cydelor.common.utils.bitmap;

import android.content.Context;

/** Turns an image path of the image server into its URL; a full URL stays as it is. */
public class BitmapServerUtil {
    /** The image server; a setting that points at this machine. */
    public static String serverUrl = "http://127.0.0.1:8080/";

    public static String getServerUrl(String path, Context context) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return serverUrl + (path.startsWith("/") ? path.substring(1) : path);
    }
}
