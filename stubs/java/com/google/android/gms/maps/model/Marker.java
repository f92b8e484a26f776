// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker. The real class ships with
// Google Play services (play-services-maps), which is not served to this build. It keeps the
// position, title, draggable flag and visibility of a marker placed on the stand-in GoogleMap.
package com.google.android.gms.maps.model;

/** A marker on the map; GoogleMap.addMarker creates it from a MarkerOptions. */
public final class Marker {

    private LatLng position;
    private final String title;
    private final boolean draggable;
    private boolean visible = true;

    /** Builds a marker from the options' current values (the options are not kept). */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
