// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback. The real interface
// ships with Google Play services (play-services-maps), which is not served to this build.
package com.google.android.gms.maps;

/** Receives the map once SupportMapFragment.getMapAsync has it ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
