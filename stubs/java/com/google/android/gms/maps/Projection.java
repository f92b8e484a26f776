// Stand-in for Google Maps' com.google.android.gms.maps.Projection. The real class ships with
// Google Play services (play-services-maps), which is not served to this build. Instead of the
// Mercator projection it uses a plain linear mapping around the camera target, which is enough
// for UpdateDeliveryAddressActivity's round trip LatLng -> Point -> LatLng.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Snapshot of the camera when GoogleMap.getProjection was called. The camera target sits at screen
 * point (0, 0); x grows eastwards and y grows southwards, by 256 * 2^zoom / 360 pixels per degree
 * on both axes. Points are rounded to whole pixels, so a round trip is exact only to within half a
 * pixel (about 1e-5 degrees at zoom 16).
 */
public final class Projection {

    private final LatLng target;
    private final double pixelsPerDegree;

    Projection(LatLng target, float zoom) {
        this.target = target;
        this.pixelsPerDegree = 256.0 * Math.pow(2.0, zoom) / 360.0;
    }

    public Point toScreenLocation(LatLng location) {
        int x = (int) Math.round((location.longitude - target.longitude) * pixelsPerDegree);
        int y = (int) Math.round((target.latitude - location.latitude) * pixelsPerDegree);
        return new Point(x, y);
    }

    public LatLng fromScreenLocation(Point point) {
        double longitude = target.longitude + point.x / pixelsPerDegree;
        double latitude = target.latitude - point.y / pixelsPerDegree;
        return new LatLng(latitude, longitude);
    }
}
