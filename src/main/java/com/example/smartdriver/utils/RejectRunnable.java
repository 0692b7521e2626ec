/*
 * A single Runnable type runs one of three actions on a context and a label, picked by kind, so
 * each action can be posted for later execution.
 */
package com.example.smartdriver.utils;

import android.content.Context;

import com.example.smartdriver.zones.ZoneChecker;

public final class RejectRunnable implements Runnable {
    public final int kind;
    public final Context context;
    public final String label;

    public RejectRunnable(int kind, Context context, String label) {
        this.kind = kind;
        this.context = context;
        this.label = label;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                RejectDiag.persistNote(this.context, this.label);
                return;
            case 1:
                RejectDiag.persistLog(this.context, this.label);
                return;
            // Any kind other than 0 or 1 prefetches the address for the label through ZoneChecker.
            default:
                ZoneChecker.prefetchAddress(this.context, this.label);
                return;
        }
    }
}
