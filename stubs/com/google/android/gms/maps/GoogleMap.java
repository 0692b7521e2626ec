// Stand-in for the Google Maps SDK's GoogleMap (Play services' map renderer can't run here).
// It keeps what is added (markers, polygons, polylines, ground overlays) as objects, draws them
// plainly over a blank background in Web Mercator, moves its camera at once (animations included)
// and then reports the camera idle, and calls its listeners: a tap hits a marker, else a clickable
// polygon, else the map; a drag scrolls the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapCanvas;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    final View view;
    private final List<Object> shapes = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMarkerClickListener markerClickListener;
    private OnPolygonClickListener polygonClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(Context context) {
        view = new Surface(context);
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera.target, camera.zoom, view.getWidth(), view.getHeight(), density());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.move.apply(camera, getProjection(), density());
        view.invalidate();
        mainHandler.post(() -> {
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    /** The stand-in does not animate: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void clear() {
        shapes.clear();
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(options, view::invalidate));
    }

    public Polygon addPolygon(PolygonOptions options) {
        return add(new Polygon(options));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options, shapes, view::invalidate));
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        return add(new GroundOverlay(options));
    }

    private <T> T add(T shape) {
        shapes.add(shape);
        view.invalidate();
        return shape;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    private void tap(float x, float y) {
        Object hit = MapCanvas.shapeAt(getProjection(), shapes, x, y, density());
        if (hit instanceof Marker) {
            // The listener's boolean result is ignored here, unlike the Maps SDK, where a false
            // return goes on to centre the camera on the marker and open its info window.
            if (markerClickListener != null) markerClickListener.onMarkerClick((Marker) hit);
        } else if (hit instanceof Polygon) {
            if (polygonClickListener != null) polygonClickListener.onPolygonClick((Polygon) hit);
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().at(x, y));
        }
    }

    /** The map's view: draws the kept shapes and turns touches into taps and scrolls. */
    private final class Surface extends View {
        private final float touchSlop;
        private float downX, downY, lastX, lastY;
        private boolean dragging;

        Surface(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mapType != 0) canvas.drawColor(0xFFF1EFE8);
            MapCanvas.draw(canvas, getProjection(), shapes, density());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            // Only one-finger drags and taps are handled here; second-pointer events fall to the
            // default branch, so there is no pinch or double-tap zoom as the Maps SDK gives.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = x;
                    downY = lastY = y;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(x - downX, y - downY) >= touchSlop) dragging = true;
                    if (dragging) {
                        camera = CameraUpdateFactory.scrollBy(lastX - x, lastY - y).move.apply(camera, getProjection(), density());
                        lastX = x;
                        lastY = y;
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) moveCamera(CameraUpdateFactory.scrollBy(0f, 0f));
                    else tap(x, y);
                    return true;
                default:
                    return true;
            }
        }
    }
}
