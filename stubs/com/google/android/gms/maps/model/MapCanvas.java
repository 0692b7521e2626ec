// Part of the Google Maps SDK stand-in, with no SDK counterpart: draws what the stand-in map keeps
// (ground overlays, polygons and lines in the order added, markers on top) and finds the marker or
// clickable polygon under a tap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.gms.maps.Projection;

import java.util.List;

public final class MapCanvas {
    private MapCanvas() {}

    public static void draw(Canvas canvas, Projection projection, List<Object> shapes, float density) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Object shape : shapes) {
            if (shape instanceof GroundOverlay) {
                GroundOverlayOptions o = ((GroundOverlay) shape).options;
                if (o.image == null || o.bounds == null) continue;
                Point sw = projection.toScreenLocation(o.bounds.southwest);
                Point ne = projection.toScreenLocation(o.bounds.northeast);
                canvas.drawBitmap(o.image.bitmap, null, new RectF(sw.x, ne.y, ne.x, sw.y), paint);
            } else if (shape instanceof Polygon) {
                PolygonOptions o = ((Polygon) shape).options;
                Path path = path(projection, o.points, true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(o.fillColor);
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(o.strokeColor);
                paint.setStrokeWidth(o.strokeWidth);
                canvas.drawPath(path, paint);
            } else if (shape instanceof Polyline) {
                PolylineOptions o = ((Polyline) shape).options;
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(o.color);
                paint.setStrokeWidth(o.width);
                canvas.drawPath(path(projection, o.points, false), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        // Markers are painted after all other shapes and in list order, so a later marker covers
        // an earlier one; MarkerOptions.zIndex is never read here, whereas the SDK stacks markers
        // by their z-index.
        for (Object shape : shapes) {
            if (!(shape instanceof Marker) || !((Marker) shape).isVisible()) continue;
            RectF box = markerBox(projection, (Marker) shape, density);
            BitmapDescriptor icon = ((Marker) shape).options.icon;
            if (icon != null) {
                canvas.drawBitmap(icon.bitmap, null, box, paint);
            } else {
                // No icon: a plain red dot stands for the SDK's default pin.
                paint.setColor(0xFFE53935);
                canvas.drawOval(box, paint);
            }
        }
    }

    /** The topmost visible marker under (x, y), else the last added clickable polygon there, else null. */
    public static Object shapeAt(Projection projection, List<Object> shapes, float x, float y, float density) {
        // Taps follow the same list order, so the last added marker wins an overlap whatever its
        // zIndex, unlike the SDK.
        for (int i = shapes.size() - 1; i >= 0; i--) {
            Object shape = shapes.get(i);
            if (shape instanceof Marker && ((Marker) shape).isVisible()
                    && markerBox(projection, (Marker) shape, density).contains(x, y)) return shape;
        }
        for (int i = shapes.size() - 1; i >= 0; i--) {
            Object shape = shapes.get(i);
            if (shape instanceof Polygon && ((Polygon) shape).options.clickable
                    && contains(projection, ((Polygon) shape).options.points, x, y)) return shape;
        }
        return null;
    }

    private static RectF markerBox(Projection projection, Marker marker, float density) {
        MarkerOptions o = marker.options;
        Point p = projection.toScreenLocation(o.position);
        Bitmap bitmap = o.icon != null ? o.icon.bitmap : null;
        // Without an icon the box is a 16 dp square, scaled by density, in place of the SDK's
        // default pin image.
        float w = bitmap != null ? bitmap.getWidth() : 16 * density;
        float h = bitmap != null ? bitmap.getHeight() : 16 * density;
        float left = p.x - o.anchorU * w;
        float top = p.y - o.anchorV * h;
        return new RectF(left, top, left + w, top + h);
    }

    private static Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point p = projection.toScreenLocation(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        if (close) path.close();
        return path;
    }

    /** Even-odd ray cast in screen pixels. */
    private static boolean contains(Projection projection, List<LatLng> points, float x, float y) {
        boolean inside = false;
        int n = points.size();
        for (int i = 0, j = n - 1; i < n; j = i++) {
            Point a = projection.toScreenLocation(points.get(i));
            Point b = projection.toScreenLocation(points.get(j));
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (float) (b.y - a.y) + a.x) inside = !inside;
        }
        return inside;
    }
}
