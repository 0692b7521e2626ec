// Stand-in for the Google Maps SDK's GroundOverlay: an image over a box that the stand-in map keeps.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    final GroundOverlayOptions options;

    public GroundOverlay(GroundOverlayOptions options) {
        this.options = options;
    }
}
