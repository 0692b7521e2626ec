// Stand-in for the Google Maps SDK's Marker: a marker the stand-in map keeps; changes redraw the map.
package com.google.android.gms.maps.model;

public final class Marker {
    final MarkerOptions options;
    private final Runnable changed;
    private boolean visible = true;
    private Object tag;

    public Marker(MarkerOptions options, Runnable changed) {
        this.options = options;
        this.changed = changed;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        changed.run();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
