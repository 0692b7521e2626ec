package com.example.smartdriver.history;

import w1.a_2;

/** Forwards map marker clicks to the history map activity. */
public final class MapMarkerClickDispatcher implements a_2 {

    public final HistoryMapActivity activity;

    public MapMarkerClickDispatcher(HistoryMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean a(y1.g_2 marker) {
        // The result is whatever handleMarkerClick returns, so the activity alone decides the
        // click's outcome.
        return HistoryMapActivity.handleMarkerClick(activity, marker);
    }
}
