/*
 * Routes a click to one HistoryFragment handler by a code fixed at construction. 0 asks to confirm
 * clearing, and 1 to 3 set the platform filter to none, "uber" or "bolt". Any other code opens the
 * map with both arguments null instead of being rejected.
 */
package com.example.smartdriver.history;

import android.view.View;

/**
 * Click listener that forwards to one of the {@link HistoryFragment} handlers,
 * selected by the action type.
 */
public final class HistoryFragmentClickListener implements View.OnClickListener {

    public final int actionType;
    public final HistoryFragment fragment;

    public HistoryFragmentClickListener(HistoryFragment fragment, int actionType) {
        this.actionType = actionType;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (actionType) {
            case 0: fragment.confirmClear(); break;
            case 1: fragment.setPlatform(null); break;
            case 2: fragment.setPlatform("uber"); break;
            case 3: fragment.setPlatform("bolt"); break;
            default: fragment.openMap(null, null); break;
        }
    }
}
