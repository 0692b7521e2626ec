// Stand-in for the Google Maps SDK's CameraUpdate: a camera move that the stand-in map applies to
// its current camera and view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition from, Projection projection, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
