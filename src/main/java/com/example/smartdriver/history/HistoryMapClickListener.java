package com.example.smartdriver.history;

import android.view.View;

/**
 * Click listener that forwards to one of the {@link HistoryMapActivity}
 * handlers, selected by the action type.
 */
public final class HistoryMapClickListener implements View.OnClickListener {

    public final int actionType;
    public final HistoryMapActivity activity;

    public HistoryMapClickListener(HistoryMapActivity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Type 0 clears the filter and 1 selects Uber. Every other value selects Bolt, so new
        // actions need a case before default.
        switch (actionType) {
            case 0: activity.setPlatform(null); break;
            case 1: activity.setPlatform("uber"); break;
            default: activity.setPlatform("bolt"); break;
        }
    }
}
