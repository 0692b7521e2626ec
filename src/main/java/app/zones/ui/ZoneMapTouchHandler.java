/*
 * Turns touch coordinates in screen pixels into edits of the outline being drawn, or into map
 * scrolling, through one two-argument function selected by index. Index 0 adds a point, or opens
 * the save dialog when a touch lands near the first point. Index 1 erases each point within the
 * erase radius, and any other index scrolls the camera. Adding and erasing do nothing while
 * saveInProgress is set or the map is null, and both refresh the polyline and hint after changing
 * the activity's points list. Points are stored as LatLng, so the pixel tests project them back to
 * the screen first.
 */
package app.zones.ui;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.RemoteException;

import com.example.smartdriver.map.ZonesMapActivity;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ZoneMapTouchHandler extends Lambda implements Function2 {
    public final  ZonesMapActivity activity;

    /**
     * The one-argument constructor sets 3, which invoke handles as a scroll.
     */
    public final int index;

    public ZoneMapTouchHandler(ZonesMapActivity zonesMapActivity) {
        super(3);
        this.index = 3;
        this.activity = zonesMapActivity;
    }

    /**
     * Index 0 adds, 1 erases, and any other value scrolls.
     */
    public ZoneMapTouchHandler(ZonesMapActivity zonesMapActivity, int i) {
        super(2);
        this.index = i;
        this.activity = zonesMapActivity;
    }

    // scrolls the camera against the drag distance
    private final Unit scrollMap(float x, float y) {
        GoogleMap map = this.activity.map;
        if (map != null) {
            // Both components are negated before scrollBy; a value of 30 in x scrolls the camera
            // by -30 pixels.
            float dx = -x;
            float dy = -y;
            map.moveCamera(CameraUpdateFactory.scrollBy(dx, dy));
        }
        return Unit.INSTANCE;
    }

    private final Unit erasePoints(float x, float y) {
        ZonesMapActivity zonesMapActivity = this.activity;
        if (!zonesMapActivity.saveInProgress) {
            GoogleMap map = zonesMapActivity.map;
            if (map != null) {
                ArrayList arrayList = zonesMapActivity.points;
                if (!arrayList.isEmpty()) {
                    // The starting size is saved so the refresh below runs only if at least one
                    // point was removed.
                    int size = arrayList.size();
                    // Removing through the iterator lets points be dropped while the list is being
                    // walked, without a ConcurrentModificationException.
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        Point screenPoint = map.getProjection().toScreenLocation((LatLng) it.next());
                        Intrinsics.checkNotNullExpressionValue(screenPoint, "toScreenLocation(...)");
                        // eraseRadiusPx is the radius. With radius 28, a point offset (20, 15) from
                        // the touch, 25 px away, is erased.
                        if (((float) Math.hypot(x - screenPoint.x, y - screenPoint.y)) <= ((Number) zonesMapActivity.eraseRadiusPx.getValue()).floatValue()) {
                            it.remove();
                        }
                    }
                    if (arrayList.size() != size) {
                        // With lastPoint null, the next add skips the spacing check entirely.
                        zonesMapActivity.lastPoint = null;
                        zonesMapActivity.updatePolyline();
                        zonesMapActivity.updateHint();
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }

    private final Unit addPoint(float x, float y) {
        ZonesMapActivity zonesMapActivity = this.activity;
        if (!zonesMapActivity.saveInProgress) {
            GoogleMap map = zonesMapActivity.map;
            if (map != null) {
                ArrayList arrayList = zonesMapActivity.points;
                // With 12 or more points, a touch within closeRadiusPx px of the first point
                // opens the save dialog instead of adding a point.
                if (arrayList.size() >= 12) {
                    // Only the first point is tested for closing, after projecting it back to
                    // pixels with the current camera.
                    Point screenPoint = map.getProjection().toScreenLocation((LatLng) kotlin.collections.CollectionsKt.first(arrayList));
                    Intrinsics.checkNotNullExpressionValue(screenPoint, "toScreenLocation(...)");
                    if (((float) Math.hypot(x - screenPoint.x, y - screenPoint.y)) <= ((Number) zonesMapActivity.closeRadiusPx.getValue()).floatValue()) {
                        zonesMapActivity.showSaveDialog(false);
                        // Returning here means the closing touch itself is never added as a point.
                        return Unit.INSTANCE;
                    }
                }
                // Spacing is in screen pixels: if pointSpacingPx gives 24, a move of (6, 8), 10 px, is
                // skipped.
                PointF pointF = zonesMapActivity.lastPoint;
                // skip points too close to the previous one
                if (pointF != null && ((float) Math.hypot(x - pointF.x, y - pointF.y)) < ((Number) zonesMapActivity.pointSpacingPx.getValue()).floatValue()) {
                    return Unit.INSTANCE;
                }
                Projection projection = map.getProjection();
                // The projection gets coordinates truncated to whole pixels, while lastPoint keeps
                // the exact floats for the next spacing test.
                Point point = new Point((int) x, (int) y);
                LatLng latLng = projection.fromScreenLocation(point);
                Intrinsics.checkNotNullExpressionValue(latLng, "fromScreenLocation(...)");
                // Each accepted touch adds one point; this method sets no upper limit.
                arrayList.add(latLng);
                zonesMapActivity.lastPoint = new PointF(x, y);
                zonesMapActivity.updatePolyline();
                zonesMapActivity.updateHint();
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both arguments must be Number instances; anything else throws ClassCastException.
        float x = ((Number) obj).floatValue();
        float y = ((Number) obj2).floatValue();
        switch (this.index) {
            case 0:
                return addPoint(x, y);
            case 1:
                return erasePoints(x, y);
            default:
                return scrollMap(x, y);
        }
    }
}
