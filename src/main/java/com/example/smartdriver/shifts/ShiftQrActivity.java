/*
 * Shows a QR screen for a report period. It forces the window to full brightness and routes clicks
 * on the period label to ActionClickListener with index 0. selectCode looks the code up in
 * ShiftReport.periods, sets the label from that entry's name resource, and starts ShiftRunnable
 * for the code on a new thread.
 */
package com.example.smartdriver.shifts;

import tasks.ShiftRunnable;

import shift.ActionClickListener;
import shift.ShiftReport;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Pair;
import com.example.smartdriver.R;

public final class ShiftQrActivity extends AppCompatActivity {
    public static final int defaultValue = 0;
    /**
     * Starts at 28, which has to match the second value of some entry in ShiftReport.periods, or
     * the first selectCode call in onCreate throws.
     */
    public int selectedCode = 28;

    public final void selectCode(int i) {
        final TextView textView = (TextView) findViewById(R.id.qr_period);
        // Each pair holds a string resource id for the period name first and its code second; the
        // first matching entry wins.
        for (Pair cellIndex : (List<Pair>) ShiftReport.periods) {
            if (((Number) cellIndex.getSecond()).intValue() == i) {
                textView.setText(getString(R.string.qr_period_label, getString(((Number) cellIndex.getFirst()).intValue())));
                // The work for the selected code runs on a fresh thread, off the main thread.
                new Thread(new ShiftRunnable(this, i, 1)).start();
                return;
            }
        }
        // A code absent from periods ends in this exception, so callers must pass only listed
        // codes.
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_shift_qr);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setTitle(getString(R.string.qr_title));
        }
        // Full screen brightness so the code scans easily.
        Window window = getWindow();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // A value of 1.0 sets full brightness for this window only, not the system setting.
        attributes.screenBrightness = 1.0f;
        window.setAttributes(attributes);
        ((TextView) findViewById(R.id.qr_period)).setOnClickListener(new ActionClickListener(this, 0));
        selectCode(this.selectedCode);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}
