// Stand-in for the Google Maps SDK's UiSettings. The stand-in map has drag-to-scroll only, with no
// rotate, tilt or pinch gestures, so these settings have nothing to switch.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {}

    public void setTiltGesturesEnabled(boolean enabled) {}

    public void setScrollGesturesEnabledDuringRotateOrZoom(boolean enabled) {}
}
