package com.example.smartdriver.history;

import K3.a_2;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.example.smartdriver.permissions.PermissionsCenterActivity;

import app.exemption.PermissionStepFragment;
import app.exemption.StepTask;
import app.tasks.DeferredTask;
import permission.check.PermissionItem;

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
                HistoryMapActivity.toggleValuesChip((HistoryMapActivity) target, prefs, chip, v);
                break;
            }
            case 1: {
                PermissionItem item = (PermissionItem) target;
                PermissionsCenterActivity activity = (PermissionsCenterActivity) extra;
                ((a_2) item.action).invoke();
                View guide = (View) anchor;
                guide.postDelayed(new DeferredTask(item, guide, activity, 16), 800L);
                break;
            }
            default: {
                PermissionStepFragment fragment = (PermissionStepFragment) extra;
                ((a_2) ((x3.c_2) target).b).invoke();
                ((View) anchor).postDelayed(new StepTask(fragment, 0), 900L);
                break;
            }
        }
    }
}
