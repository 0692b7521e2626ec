/*
 * Drives the shifts screen: five buttons and a pause area each get a ShiftsClickListener with its
 * own index, and two help sections expand from their headers. Each resume first lets ShiftTracker
 * auto-close a shift, then shows the driver profile status and starts a background task through
 * ShiftTracker. The status message depends on whether the profile is empty and on the whole days
 * left until cmtvdeUntil. The remaining methods are helpers: an export period picker, a thread
 * launcher and a today/yesterday time formatter.
 */
package com.example.smartdriver.shifts;

import app.referral.DispatchRunnable;

import shift.ActionClickListener2;
import shift.DialogClickListener;
import shift.DriverProfile;
import shift.ShiftReport;
import shift.ShiftTracker;
import shift.ShiftsClickListener;
import shift.ShiftsSegmentHandler;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.smartdriver.R;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

import androidx.core.content.ContextCompat;

import androidx.core.text.HtmlCompat;

import settings.AppSettings;

import kotlin.text.StringsKt;

/**
 * Смены: управление сменой, подсказки и статус профиля водителя.
 */
public final class ShiftsActivity extends AppCompatActivity {
    public static final int DEFAULT_INDEX = 0;

    /**
     * 19,800,000 ms equals 5 hours 30 minutes.
     */
    public final long sessionWarnMillis = 19_800_000L;
    public final int shiftListSize = 14;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shifts_layout);

        // getSupportActionBar can return null, so each use is null-checked.
        ActionBar bar = getSupportActionBar();
        if (bar != null) bar.setDisplayHomeAsUpEnabled(true);
        ActionBar titleBar = getSupportActionBar();
        if (titleBar != null) titleBar.setTitle(getString(R.string.shifts_title));

        ((Button) findViewById(R.id.shifts_btnStart))
                .setOnClickListener(new ShiftsClickListener(this, 0));
        // One listener class serves all six controls; the second argument, 0 to 5, is what tells
        // their actions apart.
        findViewById(R.id.shifts_pauseContainer)
                .setOnClickListener(new ShiftsClickListener(this, 1));
        ((Button) findViewById(R.id.shifts_btnStop))
                .setOnClickListener(new ShiftsClickListener(this, 2));
        ((Button) findViewById(R.id.shifts_btnShowMap))
                .setOnClickListener(new ShiftsClickListener(this, 3));

        ((Button) findViewById(R.id.shifts_btnList))
                .setOnClickListener(new ShiftsClickListener(this, 4));
        ((Button) findViewById(R.id.shifts_btnExport))
                .setOnClickListener(new ShiftsClickListener(this, 5));

        ((TextView) findViewById(R.id.shifts_background))
                .setText(HtmlCompat.fromHtml(getString(R.string.shifts_background_body),
                        63));
        // Подсказка раскрывается по нажатию на заголовок.
        View backgroundBody = findViewById(R.id.shifts_background);
        ImageView backgroundArrow =
                (ImageView) findViewById(R.id.shifts_background_arrow);
        findViewById(R.id.shifts_background_header).setOnClickListener(
                new ActionClickListener2(1, backgroundBody, backgroundArrow));

        // Рекомендации — так же.
        View recommendationsBody = findViewById(R.id.shifts_recommendations);
        ImageView recommendationsArrow =
                (ImageView) findViewById(R.id.shifts_recommendations_arrow);
        findViewById(R.id.shifts_recommendations_header).setOnClickListener(
                new ActionClickListener2(1, recommendationsBody, recommendationsArrow));

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, before the profile status is built and the background task starts.
        ShiftTracker.autoCloseShift(this, System.currentTimeMillis());

        DriverProfile profile = AppSettings.getProfile(this);
        long now = System.currentTimeMillis();
        TextView status = (TextView) findViewById(R.id.shifts_profileStatus);
        Long cmtvdeDaysLeft = null;
        Number cmtvde = profile.cmtvdeUntil;
        if (cmtvde != null) {
            long until = cmtvde.longValue();
            // Integer division truncates toward zero: 36 hours left gives 1 day, and 12 hours past
            // expiry gives 0, so the expired branch is reached only once a full day has passed.
            cmtvdeDaysLeft = (until - now) / (24L * 60 * 60 * 1000);
        }
        // An empty profile always shows the plain status, whatever its expiry date. The order of
        // these checks decides which message wins.
        if (profile.isEmpty()) {
            status.setText(getString(R.string.profile_status_ok));
            status.setTextColor(ContextCompat.getColor(this, R.color.purple_500));
        } else if (cmtvdeDaysLeft != null && cmtvdeDaysLeft < 0) {
            status.setText(getString(R.string.profile_status_expired));
            status.setTextColor(ContextCompat.getColor(this, R.color.red_500));
        } else if (cmtvdeDaysLeft != null && cmtvdeDaysLeft <= 30) {
            status.setText(getResources().getQuantityString(
                    R.plurals.profile_status_expiring, cmtvdeDaysLeft.intValue(),
                    cmtvdeDaysLeft.intValue()));
            status.setTextColor(ContextCompat.getColor(this, R.color.orange_accent_100));
        } else {
            // Non-blank name and cmtvde values are joined with " · "; if both are blank, the plain
            // status text is shown instead.
            List<String> parts = new ArrayList<>();
            for (String field : Arrays.asList(new String[]{profile.name, profile.cmtvde})) {
                if (!StringsKt.isBlank(field)) {
                    parts.add(field);
                }
            }
            String line = String.join(" · ", parts);
            if (StringsKt.isBlank(line)) line = getString(R.string.profile_status_ok);
            status.setText(line);
            status.setTextColor(ContextCompat.getColor(this, R.color.purple_500));
        }
        // The handler goes to ShiftTracker.runInBackground, not to this class's own
        // runInBackground helper.
        ShiftTracker.runInBackground(new ShiftsSegmentHandler(this, 0), this);

    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation goes through the back dispatcher, so it behaves like the back button;
        // returning true marks the event as handled.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    /** Сумма с двумя знаками после запятой. */
    public static String formatAmount(double value) {
        // Same formatting as ShiftSummaryActivity.formatMoney: two decimals with the device
        // locale's separator.
        return String.format(Locale.getDefault(), "%.2f", value);
    }

    /** Выбор периода для выгрузки. */
    public final void showPeriodDialog(Function1 onPicked) {
        List<Pair> periods = ShiftReport.periods;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.shifts_export);
        List<String> labels = new ArrayList<String>(
                periods.size());
        for (Pair p : periods) {
            // The first element of each period pair is a string resource id used as the label, and
            // labels keep the order of periods.
            Number action = (Number) p.getFirst();
            labels.add(getString(action.intValue()));
        }
        // The click listener gets the callback and the same periods list the labels were built
        // from.
        builder.setItems(labels.toArray(new String[0]),
                new DialogClickListener(onPicked, periods));
        // A null listener on the close button only dismisses the dialog.
        builder.setNegativeButton(R.string.close, null);
        builder.show();
    }

    // ---- Помощники ---------------------------------------------------------

    /** Запускает операцию в отдельном потоке. */
    public final void runInBackground(Function0 block) {
        // Each call starts a new thread; nothing pools, limits or joins them.
        new Thread(new DispatchRunnable(this, block)).start();
    }

    /** Время относительно сегодняшнего и вчерашнего дня, иначе дата и время. */
    public final String formatRelativeTime(long ms) {
        String time = DateFormat.getTimeFormat(this).format(new Date(ms));
        Calendar cal = Calendar.getInstance();
        // The calendar starts at the current moment; zeroing the time fields gives today's local
        // midnight, and stepping one day back gives yesterday's midnight, which works across month
        // and year boundaries.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long startOfToday = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        long startOfYesterday = cal.getTimeInMillis();
        // Any time at or after today's midnight, future times included, uses the today text; a
        // time at 23:10 the previous evening uses the yesterday text, and one from two days ago
        // shows the full date.
        if (ms >= startOfToday) {
            return getString(R.string.shifts_today, time);
        } else if (ms >= startOfYesterday) {
            return getString(R.string.shifts_yesterday, time);
        } else {
            String date = DateFormat.getMediumDateFormat(this).format(new Date(ms));
            return getString(R.string.shifts_date_time, date, time);
        }
    }

}
