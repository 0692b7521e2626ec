package app.zones.ui;

import K3.p_2;
import K3.q_2;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.RemoteException;

import com.example.smartdriver.map.ZonesMapActivity;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Index 0 adds a point, 1 erases points, and anything else scrolls. The one-argument constructor
 * sets index 3, which scrolls.
 */
public final class ZoneMapTouchHandler extends Lambda implements p_2, q_2 {
    public final  ZonesMapActivity activity;

    public final int index;

    public ZoneMapTouchHandler(ZonesMapActivity zonesMapActivity) {
        super(3);
        this.index = 3;
        this.activity = zonesMapActivity;
    }

    public ZoneMapTouchHandler(ZonesMapActivity zonesMapActivity, int i) {
        super(2);
        this.index = i;
        this.activity = zonesMapActivity;
    }

    // scrolls the camera against the drag distance
    private final Unit scrollMap(float x, float y) {
        GoogleMap map = this.activity.map;
        // Before the map is ready, the gesture is ignored.
        if (map != null) {
            // Deltas are negated before the camera scroll: (30, -10) becomes (-30, 10).
            float dx = -x;
            float dy = -y;
            IObjectWrapper cameraUpdate;
            try {
                zza factory = n1.a_2.g;
                // The camera update factory must be initialised before any scroll, or checkNotNull
                // throws.
                Preconditions.checkNotNull(factory, "CameraUpdateFactory is not initialized");
                Parcel parcel = factory.zza();
                parcel.writeFloat(dx);
                parcel.writeFloat(dy);
                Parcel reply = factory.zzJ(3, parcel);
                cameraUpdate = ObjectWrapper.asInterface(reply.readStrongBinder());
                reply.recycle();
                Preconditions.checkNotNull(cameraUpdate);
            } catch (RemoteException e) {
                // Remote failures surface as the unchecked RuntimeRemoteException.
                throw new RuntimeRemoteException(e);
            }
            try {
                zza mapDelegate = map.a;
                Parcel parcel = mapDelegate.zza();
                zzc.zze(parcel, cameraUpdate);
                mapDelegate.zzc(4, parcel);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
        return Unit.INSTANCE;
    }

    private final Unit erasePoints(float x, float y) {
        ZonesMapActivity zonesMapActivity = this.activity;
        // Ignored while the save dialog is up, so the point list stays fixed under it.
        if (!zonesMapActivity.saveInProgress) {
            GoogleMap map = zonesMapActivity.map;
            if (map != null) {
                ArrayList arrayList = zonesMapActivity.points;
                if (!arrayList.isEmpty()) {
                    // Size is taken first so the refresh runs only when something was removed.
                    int size = arrayList.size();
                    Iterator it = arrayList.iterator();
                    // Removing through the iterator avoids ConcurrentModificationException inside
                    // the loop.
                    while (it.hasNext()) {
                        Point screenPoint = map.c().toScreenLocation((LatLng) it.next());
                        Intrinsics.d(screenPoint, "toScreenLocation(...)");
                        // markerSize is the radius. With radius 28, a point offset (20, 15) from
                        // the touch, 25 px away, is erased.
                        if (((float) Math.hypot(x - screenPoint.x, y - screenPoint.y)) <= ((Number) zonesMapActivity.markerSize.a()).floatValue()) {
                            it.remove();
                        }
                    }
                    if (arrayList.size() != size) {
                        // Clears lastPoint so spacing is not measured from a removed point.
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
                // With 12 or more points, a touch within zoneStrokeWidth px of the point i0 picks
                // opens the save dialog instead of adding a point.
                if (arrayList.size() >= 12) {
                    Point screenPoint = map.c().toScreenLocation((LatLng) y3.h_2.i0(arrayList));
                    Intrinsics.d(screenPoint, "toScreenLocation(...)");
                    if (((float) Math.hypot(x - screenPoint.x, y - screenPoint.y)) <= ((Number) zonesMapActivity.zoneStrokeWidth.a()).floatValue()) {
                        zonesMapActivity.showSaveDialog(false);
                        return Unit.INSTANCE;
                    }
                }
                // Spacing is in screen pixels: if touchSlop gives 24, a move of (6, 8), 10 px, is
                // skipped.
                PointF pointF = zonesMapActivity.lastPoint;
                // skip points too close to the previous one
                if (pointF != null && ((float) Math.hypot(x - pointF.x, y - pointF.y)) < ((Number) zonesMapActivity.touchSlop.a()).floatValue()) {
                    return Unit.INSTANCE;
                }
                Projection projection = map.c();
                // Coordinates are truncated to whole pixels before conversion, so 10.9 becomes 10.
                Point point = new Point((int) x, (int) y);
                LatLng latLng;
                try {
                    zza projectionDelegate = (x1.b_2) projection.b;
                    ObjectWrapper wrappedPoint = new ObjectWrapper(point);
                    Parcel parcel = projectionDelegate.zza();
                    zzc.zze(parcel, wrappedPoint);
                    Parcel reply = projectionDelegate.zzJ(1, parcel);
                    latLng = (LatLng) zzc.zza(reply, LatLng.CREATOR);
                    reply.recycle();
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
                Intrinsics.d(latLng, "fromScreenLocation(...)");
                arrayList.add(latLng);
                // lastPoint keeps the untruncated touch position.
                zonesMapActivity.lastPoint = new PointF(x, y);
                zonesMapActivity.updatePolyline();
                zonesMapActivity.updateHint();
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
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
