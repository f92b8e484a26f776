// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory. The real class ships
// with Google Play services (play-services-maps), which is not served to this build. Only the
// factory method UpdateDeliveryAddressActivity calls is here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Centres the camera on {@code latLng} at the given zoom level. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
