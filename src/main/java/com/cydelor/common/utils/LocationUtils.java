/*
 * Returns the last location known to the network provider as a longitude/latitude pair, and asks
 * for no updates. It returns null when the coarse location permission is missing or no fix exists.
 */
package com.cydelor.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/** The device's last known location, while the location permission is granted. */
public class LocationUtils {

    /**
     * Immutable copy of a Location's coordinates in degrees.
     */
    public static class MyLocationModel {
        private final double longitude;
        private final double latitude;

        MyLocationModel(Location location) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }

        public double getLongitude() {
            return longitude;
        }

        public double getLatitude() {
            return latitude;
        }
    }

    /** Null when no location is known. The callers ask for no updates: listener is null. */
    @SuppressWarnings("MissingPermission")
    public static MyLocationModel getLastLocation(Context context, LocationListener listener) {
        // Only the coarse permission is checked, which matches the network provider used below.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The cached network fix may be old, and GPS fixes are not consulted.
        Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return location == null ? null : new MyLocationModel(location);
    }
}
