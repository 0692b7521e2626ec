// Stand-in for the Google Maps SDK's Polygon: a polygon the stand-in map keeps and hit-tests on taps.
package com.google.android.gms.maps.model;

public final class Polygon {
    final PolygonOptions options;
    private Object tag;

    public Polygon(PolygonOptions options) {
        this.options = options;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
