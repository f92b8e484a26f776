// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap. The real class ships with
// Google Play services (play-services-maps), which is not served to this build. This one draws
// nothing: it keeps the markers and camera it is given, and dragMarker lets a caller (a test, or
// any code standing in for the user's finger) drag a marker so the drag listener runs.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The map handed to OnMapReadyCallback by SupportMapFragment. */
public final class GoogleMap {

    /** Told when the user drags a draggable marker. */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;
    private OnMarkerDragListener markerDragListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) cameraZoom = update.zoom;
    }

    public Projection getProjection() {
        return new Projection(cameraTarget, cameraZoom);
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        this.markerDragListener = listener;
    }

    // ---- not in the real API: lets code and tests see and drive the stand-in map ----

    /** The markers added so far, oldest first (read-only). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /**
     * Drags {@code marker} to {@code to} as a user would: calls onMarkerDragStart (marker still at
     * its old position), moves the marker, then calls onMarkerDrag and onMarkerDragEnd (marker at
     * {@code to}), all synchronously on the calling thread (call it on the main thread). A marker
     * that is not draggable or not on this map is left alone.
     *
     * @return true if the drag happened
     */
    public boolean dragMarker(Marker marker, LatLng to) {
        if (marker == null || to == null || !marker.isDraggable() || !markers.contains(marker)) {
            return false;
        }
        OnMarkerDragListener listener = markerDragListener;
        if (listener != null) listener.onMarkerDragStart(marker);
        marker.setPosition(to);
        if (listener != null) {
            listener.onMarkerDrag(marker);
            listener.onMarkerDragEnd(marker);
        }
        return true;
    }
}
