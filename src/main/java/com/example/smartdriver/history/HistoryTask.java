package com.example.smartdriver.history;

import K3.l_2;

import android.content.Context;

import java.util.List;

/**
 * Runnable that performs one of several history operations, selected by the
 * task type, on the two captured values.
 */
public final class HistoryTask implements Runnable {

    public final int taskType;
    public final Object first;
    public final Object second;

    public HistoryTask(int taskType, Object first, Object second) {
        this.taskType = taskType;
        this.first    = first;
        this.second   = second;
    }

    @Override
    public final void run() {
        // What first and second hold depends on taskType. A mismatched pair fails with
        // ClassCastException when run. Type 2 stores the Context in first even though load takes
        // it second.
        switch (taskType) {
            case 0:
                HistoryFragment$load$1.display((HistoryFragment) first, (List) second);
                break;
            case 1:
                HistoryMapActivity$onMapReady$4.plot((HistoryMapActivity) first, (List) second);
                break;
            case 2:
                OfferLedger.load((l_2) second, (Context) first);
                break;
            default:
                OfferLedger.record((Context) first, (String) second);
                break;
        }
    }
}
