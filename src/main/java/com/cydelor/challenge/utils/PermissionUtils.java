/*
 * Checks and requests coarse location as a runtime permission. Runtime permissions exist from
 * Android M (API 23) on; below that, both methods act as if the permission were already granted.
 */
package com.cydelor.challenge.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/** The location permission that the login sends the user's place with. */
public class PermissionUtils {
    private static final String PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;

    public static boolean needRequestPermissions(Activity activity) {
        // Always false below M, because there the permission is granted at install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(PERMISSION) != PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The answer arrives in the activity's onRequestPermissionsResult under requestCode;
            // below M nothing is asked.
            activity.requestPermissions(new String[]{PERMISSION}, requestCode);
        }
    }
}
