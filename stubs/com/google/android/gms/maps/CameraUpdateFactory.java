// Stand-in for the Google Maps SDK's CameraUpdateFactory: builds the camera moves the code calls.
// Zoom stays within the SDK's usual 2..21 levels.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    static float clampZoom(double zoom) {
        return (float) Math.max(2.0, Math.min(21.0, zoom));
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((from, projection, density) -> new CameraPosition(latLng, from.zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((from, projection, density) -> new CameraPosition(latLng, clampZoom(zoom), from.tilt, from.bearing));
    }

    /** Adds amount to the zoom level (positive zooms in). */
    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate((from, projection, density) -> new CameraPosition(from.target, clampZoom(from.zoom + amount), from.tilt, from.bearing));
    }

    /** Moves the camera centre by the given pixels (positive x right, positive y down). */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate((from, projection, density) ->
                new CameraPosition(projection.at(projection.width / 2.0 + xPixel, projection.height / 2.0 + yPixel), from.zoom, from.tilt, from.bearing));
    }

    /** Centres the box and takes the largest zoom at which it fits inside the view less padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((from, projection, density) -> {
            int w = projection.width - 2 * padding, h = projection.height - 2 * padding;
            if (w <= 0 || h <= 0) throw new IllegalStateException("Map size can't be 0");
            double x0 = Projection.mercatorX(bounds.southwest), x1 = Projection.mercatorX(bounds.northeast);
            double y0 = Projection.mercatorY(bounds.northeast), y1 = Projection.mercatorY(bounds.southwest);
            if (x1 < x0) x1 += 1.0;
            double spanX = Math.max(x1 - x0, 1e-9), spanY = Math.max(y1 - y0, 1e-9);
            double zoom = Math.log(Math.min(w / (spanX * Projection.worldSize(0, density)), h / (spanY * Projection.worldSize(0, density)))) / Math.log(2);
            double midY = (y0 + y1) / 2;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * midY)));
            return new CameraPosition(new LatLng(lat, (x0 + x1) / 2 * 360.0 - 180.0), clampZoom(zoom), from.tilt, from.bearing);
        });
    }
}
