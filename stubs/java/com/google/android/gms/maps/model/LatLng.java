// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng. The real class ships with
// Google Play services (play-services-maps), which is not served to this build, so this small
// value class keeps UpdateDeliveryAddressActivity compiling and running without it.
package com.google.android.gms.maps.model;

/** An immutable latitude/longitude pair in degrees. */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
