package tasks;

import android.content.Context;

import com.example.smartdriver.shifts.ShiftQrActivity;

import app.referral.DispatchRunnable;
import app.shift.ShiftMetaUtils;
import settings.AppSettings;
import shift.ShiftReport;

/**
 * Builds the period's summary text for the inspection QR away from the main thread (kind 1, the
 * only one), then hands it to the screen through DispatchRunnable kind 5.
 */
public final class ShiftRunnable implements Runnable {
    public final ShiftQrActivity activity;
    public final int days;
    public final int kind;

    public ShiftRunnable(ShiftQrActivity activity, int days, int kind) {
        this.activity = activity;
        this.days = days;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Context context = this.activity.getApplicationContext();
        String text = ShiftReport.buildSummaryText(context, AppSettings.getProfile(context),
                ShiftReport.computeSummary(context, ShiftReport.filterRecords(context, this.days), ShiftMetaUtils.loadEntries(context), this.days));
        this.activity.runOnUiThread(new DispatchRunnable(5, this.activity, text));
    }
}
