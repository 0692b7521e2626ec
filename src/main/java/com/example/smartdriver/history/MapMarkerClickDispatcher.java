package com.example.smartdriver.history;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/** Forwards map marker clicks to the history map activity. */
public final class MapMarkerClickDispatcher implements GoogleMap.OnMarkerClickListener {

    public final HistoryMapActivity activity;

    public MapMarkerClickDispatcher(HistoryMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // A value label shows its zone's figures; the click is always consumed, so the map does
        // not move the camera to the marker.
        Object cell = marker.getTag();
        if (cell instanceof HeatCells.Cell) {
            activity.showZoneInfo((HeatCells.Cell) cell);
        }
        return true;
    }
}
