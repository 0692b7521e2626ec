// Stand-in for the Google Maps SDK's Polyline: a line the stand-in map keeps; its points can be
// replaced and it can be removed, each redrawing the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    final PolylineOptions options;
    private final Collection<Object> owner;
    private final Runnable changed;

    public Polyline(PolylineOptions options, Collection<Object> owner, Runnable changed) {
        this.options = options;
        this.owner = owner;
        this.changed = changed;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.points);
    }

    public void setPoints(List<LatLng> points) {
        options.points.clear();
        options.points.addAll(points);
        changed.run();
    }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
