// Stand-in for the GeoLocator class of the third-party "getlocation" library
// (com.location.aravind.getlocation), which UpdateDeliveryAddressActivity imports. That library is
// not served to this build, so this small replacement reads the device's last known location
// through Android's own LocationManager instead.
package com.location.aravind.getlocation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;

/**
 * Reads the last known location once, when constructed: the GPS provider's fix if there is one,
 * otherwise the network provider's. Latitude and longitude are 0 when neither has a fix, the
 * location permissions are not granted, or there is no LocationManager.
 */
public class GeoLocator {

    private double latitude;
    private double longitude;

    public GeoLocator(Context context, Activity activity) {
        Location location = lastKnownLocation(context != null ? context : activity);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    /** Latitude in degrees (the spelling is the one the app calls). */
    public double getLattitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    private static Location lastKnownLocation(Context context) {
        if (context == null) return null;
        boolean fine = granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!fine && !coarse) return null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        // GPS needs the fine permission; the network provider accepts either.
        Location location = fine ? lastKnown(manager, LocationManager.GPS_PROVIDER) : null;
        if (location == null) location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        return location;
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission for, or no such, provider
            return null;
        }
    }

    private static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
