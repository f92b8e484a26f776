// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions. The real class ships
// with Google Play services (play-services-maps), which is not served to this build. Only the
// builder methods UpdateDeliveryAddressActivity calls are here, plus getters that GoogleMap uses
// to build a Marker.
package com.google.android.gms.maps.model;

/** Describes a marker before it is added with GoogleMap.addMarker. */
public final class MarkerOptions {

    private LatLng position;
    private String title;
    private boolean draggable;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
