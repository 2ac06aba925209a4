package com.melnetor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * What the store channel the app was built for allows, from the manifest's meta-data:
 * "restricted_channel" (a store where the app may not save originals, watermark or check versions;
 * false when absent) and "version_check" (true when absent).
 */
public class ChannelUtil {

    public static boolean isRestrictedChannel(Context context) {
        return metaData(context).getBoolean("restricted_channel", false);
    }

    public static boolean isVersionCheckEnabled(Context context) {
        return metaData(context).getBoolean("version_check", true);
    }

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return Bundle.EMPTY;
    }
}
