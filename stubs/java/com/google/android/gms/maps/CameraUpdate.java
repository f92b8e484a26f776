// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate. The real class ships with
// Google Play services (play-services-maps), which is not served to this build. It only carries
// the camera target and zoom that GoogleMap.moveCamera applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move made by CameraUpdateFactory; GoogleMap.moveCamera applies it. */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
