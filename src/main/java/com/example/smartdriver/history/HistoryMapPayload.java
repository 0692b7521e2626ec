package com.example.smartdriver.history;

import java.util.List;

/** Holds a list together with the history map activity it belongs to. */
public final class HistoryMapPayload {
    /**
     * The raw list is stored by reference. The constructor makes no copy.
     */
    public final List markers;
    public final HistoryMapActivity activity;

    public HistoryMapPayload(HistoryMapActivity activity, List markers) {
        this.markers = markers;
        this.activity = activity;
    }
}
