// Stand-in for the Google Maps SDK's Projection: Web Mercator between lat/lng and the map view's
// pixels, for the camera at the moment it was taken (256 dp world width at zoom 0, doubling per level).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double worldSize;
    private final double centerX, centerY;
    final int width, height;

    Projection(LatLng target, float zoom, int width, int height, float density) {
        this.worldSize = worldSize(zoom, density);
        this.centerX = mercatorX(target) * worldSize;
        this.centerY = mercatorY(target) * worldSize;
        this.width = width;
        this.height = height;
    }

    static double worldSize(float zoom, float density) {
        return 256.0 * density * Math.pow(2, zoom);
    }

    /** Longitude as a fraction of the world width, 0 at -180°. */
    static double mercatorX(LatLng p) {
        return (p.longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world height, 0 at the top (about 85°N). */
    static double mercatorY(LatLng p) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(mercatorX(location) * worldSize - centerX + width / 2.0),
                (int) Math.round(mercatorY(location) * worldSize - centerY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return at(point.x, point.y);
    }

    LatLng at(double x, double y) {
        double wx = (centerX + x - width / 2.0) / worldSize;
        double wy = (centerY + y - height / 2.0) / worldSize;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * wy)));
        return new LatLng(lat, wx * 360.0 - 180.0);
    }
}
