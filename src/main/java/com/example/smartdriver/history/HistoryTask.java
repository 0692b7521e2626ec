/*
 * Runs one deferred history step chosen by taskType, casting first and second as that step needs.
 * 0 renders a list in HistoryFragment, 1 stores records on HistoryMapActivity and redraws it, and
 * 2 loads the ledger and hands the result to a callback. Any other code flushes the ledger with a
 * string. A mismatched type and values fails with ClassCastException at run time.
 */
package com.example.smartdriver.history;

import android.content.Context;

import java.util.List;

import kotlin.jvm.functions.Function1;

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
        switch (taskType) {
            case 0:
                ((HistoryFragment) first).render((List) second);
                break;
            case 1:
                HistoryMapActivity activity = (HistoryMapActivity) first;
                // Records are stored before redraw, so the redraw uses the new list.
                activity.setRecords((List) second);
                activity.redraw();
                break;
            case 2:
                ((Function1) second).invoke(OfferLedger.INSTANCE.load((Context) first));
                break;
            default:
                OfferLedger.INSTANCE.flushNow((Context) first, (String) second);
                break;
        }
    }
}
