package com.example.smartdriver.history;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.example.smartdriver.permissions.PermissionsCenterActivity;

import app.exemption.PermissionRefreshTask;
import app.exemption.PermissionStepFragment;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import permission.check.PermissionItem;
import shift.ActionRunnable;

/**
 * Click listener that dispatches on the action type:
 *
 * <ul>
 *   <li>0 — toggles a chip on the history map</li>
 *   <li>1 — runs a permission item's action, then posts a delayed task</li>
 *   <li>otherwise — runs a pair's action, then posts a delayed step task</li>
 * </ul>
 */
public final class HistoryActionClickListener implements View.OnClickListener {

    public final int actionType;
    public final Object target;
    public final Object anchor;
    public final Object extra;

    public HistoryActionClickListener(Object target, Object anchor, Object extra, int actionType) {
        this.actionType = actionType;
        this.target = target;
        this.anchor = anchor;
        this.extra = extra;
    }

    @Override
    public final void onClick(View v) {
        // What target, anchor and extra hold changes with actionType. Each case casts them
        // differently, so a listener built with the wrong objects fails on click.
        switch (actionType) {
            case 0: {
                SharedPreferences prefs = (SharedPreferences) anchor;
                TextView chip = (TextView) extra;
                ((HistoryMapActivity) target).toggleValuesChip(prefs, chip);
                break;
            }
            case 1: {
                PermissionItem item = (PermissionItem) target;
                PermissionsCenterActivity activity = (PermissionsCenterActivity) extra;
                ((Function0) item.action).invoke();
                View guide = (View) anchor;
                guide.postDelayed(new ActionRunnable(item, guide, activity, 16), 800L);
                break;
            }
            default: {
                PermissionStepFragment fragment = (PermissionStepFragment) extra;
                ((Function0) ((Pair) target).getSecond()).invoke();
                ((View) anchor).postDelayed(new PermissionRefreshTask(fragment, 0), 900L);
                break;
            }
        }
    }
}
