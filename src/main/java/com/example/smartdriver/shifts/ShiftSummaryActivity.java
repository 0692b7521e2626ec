/*
 * Shows the summary of one shift, identified by the start time passed in the launching intent, and
 * lets the driver enter odometer readings and earnings. onCreate rebuilds the shift from the
 * tracker's current work-time segments, fills the date, vehicle, break and idle lines, prefills
 * fields from the saved shift entry and sums the earnings of other saved shifts on the same day.
 * updateTotals derives hourly metrics from the entered amounts, the odometer delta and workMillis;
 * it runs once during onCreate and is then tied to edits through a shared text watcher. Opened
 * from the shift list, the screen is read-only and applyEditableState locks the fields.
 */
package com.example.smartdriver.shifts;

import shift.CalcInput;
import shift.CalcResult;
import shift.GoalTextWatcher;
import shift.SegmentKind;
import shift.Shift;
import shift.ShiftEntry;
import shift.ShiftTracker;
import shift.SummaryClickListener;
import shift.TimeSegment;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.smartdriver.R;
import com.example.smartdriver.utils.CurrencyPref;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.costs.CostStoreHelper;

import app.shift.ShiftMetaUtils;

import math.MathUtils;

import calc.ShiftCalculator;

/**
 * Сводка смены: время, разбивка рабочего времени, одометр и заработки.
 * Итог суммирует заработки и сверяет их с рабочим временем.
 */
public final class ShiftSummaryActivity extends AppCompatActivity {
    public static final int INIT_FLAG = 0;
    public static final int DEFAULT_FLAG = 0;

    /**
     * Start time of the shown shift in epoch milliseconds; it is the key for matching the tracked
     * shift and the saved entry, and for leaving this shift out of the day total.
     */
    public long shiftStart;
    /**
     * Worked time of the matched shift, or 0 when no tracked shift starts exactly at shiftStart;
     * updateTotals passes it to the calculator, so it has to be set before the first updateTotals
     * call.
     */
    public long workMillis;
    /** true — редактируемая сводка; false — открыта из списка смен, только просмотр. */
    public boolean editable = true;

    /** Поля редактируемой сводки: одометр и заработки. */
    public final List<Integer> editableFieldIds =
            Arrays.asList(new Integer[]{
                    R.id.shift_summary_startKm,
                    R.id.shift_summary_endKm,
                    R.id.shift_summary_bolt,
                    R.id.shift_summary_uber,
                    R.id.shift_summary_other
            });

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shift_summary_layout);

        shiftStart = getIntent().getLongExtra("shift_start", 0L);
        // A missing or non-positive start closes the screen at once, and the return keeps the rest
        // of onCreate from running on a finishing activity.
        if (shiftStart <= 0) { finish(); return; }

        // Открыта из списка смен — только чтение; иначе снимаем отложенный показ сводки.
        editable = !getIntent().getBooleanExtra("from_list", false);
        if (!editable) {
            ((TextView) findViewById(R.id.shift_summary_vehicleHint))
                    .setVisibility(android.view.View.GONE);
        } else {
            ShiftTracker.takePendingSummary(this);
        }

        ArrayList<TimeSegment> segments = ShiftTracker.collectWorkTimesNow(this);
        Shift found = null;
        // A shift matches only when its start equals shiftStart exactly; with no match, shift
        // stays null and the date line, work time, breakdown and idle sum all fall back to their
        // empty forms.
        for (Shift s : MathUtils.toShifts(segments)) {
            if (s.from == shiftStart) { found = s; break; }
        }
        Shift shift = found;
        ShiftEntry meta = ShiftMetaUtils.findEntry(this, shiftStart);

        // Дата и интервал смены — в системном формате устройства.
        DateFormat dateFmt = android.text.format.DateFormat.getMediumDateFormat(this);
        // Without a matched shift only the date of shiftStart is shown; with one, the date plus
        // the shift's start and end times.
        DateFormat timeFmt = android.text.format.DateFormat.getTimeFormat(this);
        ((TextView) findViewById(R.id.shift_summary_date)).setText(
                shift == null
                        ? dateFmt.format(new Date(shiftStart))
                        : getString(R.string.summary_date_time,
                                dateFmt.format(new Date(shift.from)),
                                timeFmt.format(new Date(shift.from)),
                                timeFmt.format(new Date(shift.to))));
        TextView vehicleView = (TextView) findViewById(R.id.shift_summary_vehicle);
        // A missing entry or vehicle is treated as an empty string, and a blank value hides the
        // vehicle line instead of leaving an empty row.
        String vehicle = meta != null ? meta.vehicle : null;
        if (vehicle == null) vehicle = "";
        if (StringsKt.isBlank(vehicle)) {
            vehicleView.setVisibility(android.view.View.GONE);
        } else {
            vehicleView.setVisibility(android.view.View.VISIBLE);
            vehicleView.setText(vehicle);
        }
        ((TextView) findViewById(R.id.shift_summary_work)).setText(
                CostStoreHelper.formatDuration(this, shift != null ? shift.workMs : 0L));

        // Разбивка рабочего времени: перерыв и короткие остановки.
        List<String> breakLines = new ArrayList<String>();
        if (shift != null) {
            breakLines.add(getString(R.string.summary_break_line,
                    CostStoreHelper.formatDuration(this, shift.breakMs)));
            // The stops line is added only for a positive count, and its plural form is chosen by
            // that count.
            if (shift.shortStops > 0) {
                breakLines.add(getResources().getQuantityString(
                        R.plurals.summary_stops_line, shift.shortStops,
                        shift.shortStops));
            }
        }

        // Необработанное время в пределах смены — показываем от минуты.
        ArrayList<TimeSegment> inShift = new ArrayList<>();
        for (TimeSegment s : segments) {
            // Only unclassified segments that start within the matched shift are summed.
            if (s.state == SegmentKind.UNCLASSIFIED && shift != null
                    && s.from >= shiftStart && s.from < shift.to) {
                inShift.add(s);
            }
        }
        long idleSum = 0;
        for (TimeSegment s : inShift) {
            idleSum += s.getDuration();
        }
        // Idle time under one minute is dropped. Example: 5,400,000 ms gives 90 minutes, so
        // idleHours is 1 and the hours-and-minutes label gets 1 and 30; 150,000 ms gives 2 minutes
        // and uses the minutes-only label.
        if (idleSum >= 60_000L) {
            long idleMin = RangesKt.coerceAtLeast(idleSum, 0L) / 60_000L;
            long idleHours = idleMin / 60;
            String idleLabel = idleHours > 0
                    ? getString(R.string.shift_iceberg_duration_h_m, idleHours, idleMin % 60)
                    : getString(R.string.shift_iceberg_duration_m, idleMin);
            breakLines.add(getString(R.string.summary_idle_line, idleLabel));
        }

        ((TextView) findViewById(R.id.shift_summary_breakdown))
                .setText(String.join("\n", breakLines));

        // Предзаполнение полей из сохранённых данных смены. Amounts are written as on the goal
        // screen, in ASCII digits, which readFieldAmount reads back.
        if (meta != null && meta.kmStart != null) {
            // Each field is filled only when its saved value is non-null, so a field without a
            // saved value keeps what the layout gives it.
            long start = meta.kmStart;
            ((EditText) findViewById(R.id.shift_summary_startKm))
                    .setText(String.valueOf(start));
        }
        if (meta != null && meta.kmEnd != null) {
            long end = meta.kmEnd;
            ((EditText) findViewById(R.id.shift_summary_endKm))
                    .setText(String.valueOf(end));
        }
        if (meta != null && meta.bolt != null) {
            double bolt = meta.bolt;
            ((EditText) findViewById(R.id.shift_summary_bolt))
                    .setText(ShiftGoalActivity.Companion.fieldAmount(bolt));
        }
        if (meta != null && meta.uber != null) {
            double uber = meta.uber;
            ((EditText) findViewById(R.id.shift_summary_uber))
                    .setText(ShiftGoalActivity.Companion.fieldAmount(uber));
        }
        if (meta != null && meta.other != null) {
            double other = meta.other;
            ((EditText) findViewById(R.id.shift_summary_other))
                    .setText(ShiftGoalActivity.Companion.fieldAmount(other));
        }

        // Set here because updateTotals, called further down, reads it when building the
        // calculator input.
        workMillis = shift != null ? shift.workMs : 0L;

        // Сумма заработков других сохранённых смен того же дня.
        TextView dayTotalView = (TextView) findViewById(R.id.shift_summary_dayTotal);
        Map<Long, ShiftEntry> allEntries = ShiftMetaUtils.loadEntries(this);
        LinkedHashMap<Long, ShiftEntry> sameDayEntries = new LinkedHashMap<>();
        for (Map.Entry<Long, ShiftEntry> me : allEntries.entrySet()) {
            long from = me.getKey();
            // Entries are keyed by shift start time; skipping the current one makes the total
            // cover only the other shifts of the day.
            if (from == shiftStart) continue; // текущую смену не считаем
            Calendar entryDay = Calendar.getInstance();
            entryDay.setTimeInMillis(from);
            int entryDoy = entryDay.get(Calendar.DAY_OF_YEAR);
            int entryYear = entryDay.get(Calendar.YEAR);
            Calendar curDay = Calendar.getInstance();
            curDay.setTimeInMillis(shiftStart);
            // Same day means equal day-of-year and year in the device's default time zone, so
            // shifts starting at 23:50 and at 00:10 the next morning fall on different days
            // although they are twenty minutes apart.
            if (curDay.get(Calendar.DAY_OF_YEAR) == entryDoy
                    && curDay.get(Calendar.YEAR) == entryYear) {
                sameDayEntries.put(me.getKey(), me.getValue());
            }
        }
        ArrayList<Double> dayEarnings = new ArrayList<>();
        for (ShiftEntry entry : sameDayEntries.values()) {
            // Entries whose total is null are skipped rather than counted as zero.
            Double earned = entry.total();
            if (earned != null) {
                dayEarnings.add(earned);
            }
        }
        double dayTotal = 0;
        for (Double t : dayEarnings) {
            dayTotal += t;
        }
        // With no other same-day shifts, or only zero totals, the sum is 0 and the line is hidden.
        if (dayTotal <= 0) {
            dayTotalView.setVisibility(android.view.View.GONE);
        } else {
            dayTotalView.setVisibility(android.view.View.VISIBLE);
            dayTotalView.setText(getString(R.string.summary_day_total,
                    formatMoney(dayTotal), CurrencyPref.INSTANCE.symbol(this)));
        }

        // Пробег за смену по введённым показаниям одометра.
        Long startKmNow = StringsKt.toLongOrNull(StringsKt.trim((CharSequence)
                ((EditText) findViewById(R.id.shift_summary_startKm)).getText().toString()).toString());
        // The distance line is computed once here from the prefilled odometer fields: 12000 and
        // 12180 give 180, while an end below the start or a non-integer value shows the unknown
        // text.
        Long endKmNow = StringsKt.toLongOrNull(StringsKt.trim((CharSequence)
                ((EditText) findViewById(R.id.shift_summary_endKm)).getText().toString()).toString());
        ((TextView) findViewById(R.id.shift_summary_kmPerCall)).setText(
                startKmNow != null && endKmNow != null && endKmNow >= startKmNow
                        ? getString(R.string.summary_km, endKmNow - startKmNow)
                        : getString(R.string.summary_km_unknown));

        // Runs before the watcher is attached, so the prefill setText calls above do not trigger
        // recalculation and this call produces the first totals.
        updateTotals();

        // Пересчёт итогов при вводе.
        GoalTextWatcher liveTotals = new GoalTextWatcher(this, 1);
        for (int id : Arrays.asList(new Integer[]{
                R.id.shift_summary_bolt, R.id.shift_summary_uber,
                R.id.shift_summary_other, R.id.shift_summary_startKm,
                R.id.shift_summary_endKm})) {
            ((EditText) findViewById(id)).addTextChangedListener(liveTotals);
        }

        ((Button) findViewById(R.id.shift_summary_record))
                .setOnClickListener(new SummaryClickListener(this, 0));
        ((Button) findViewById(R.id.shift_summary_refresh))
                .setOnClickListener(new SummaryClickListener(this, 1));

        // Called last, so the locked state applies to fields that are already filled and have
        // their listeners.
        applyEditableState();
    }

    /**
     * В режиме чтения поля одометра и заработков недоступны для ввода,
     * а у кнопки другая подпись.
     */
    public final void applyEditableState() {
        // When not editable the fields keep their text but cannot take focus or show a cursor; the
        // method sets both states, so it also unlocks them when editable is true.
        for (int id : editableFieldIds) {
            EditText field = (EditText) findViewById(id);
            field.setFocusable(editable);
            field.setFocusableInTouchMode(editable);
            field.setCursorVisible(editable);
        }
        Button save = (Button) findViewById(R.id.shift_summary_record);
        save.setText(editable ? R.string.summary_save : R.string.summary_close);
    }

    /** Пересчитывает сумму заработков и метрики за час. */
    public final void updateTotals() {
        TextView totalView = (TextView) findViewById(R.id.shift_summary_total);

        // Empty or unreadable amount fields count as 0, so total is always a number; for example
        // 40.5, an empty field and 9 give 49.5.
        double bolt = readFieldAmount(R.id.shift_summary_bolt);
        double uber = readFieldAmount(R.id.shift_summary_uber);
        double other = readFieldAmount(R.id.shift_summary_other);
        double total = bolt + uber + other;

        Long startKm = StringsKt.toLongOrNull(StringsKt.trim((CharSequence)
                ((EditText) findViewById(R.id.shift_summary_startKm)).getText().toString()).toString());
        Long endKm = StringsKt.toLongOrNull(StringsKt.trim((CharSequence)
                ((EditText) findViewById(R.id.shift_summary_endKm)).getText().toString()).toString());
        Long kmDelta = null;
        // kmDelta stays null when either reading is missing or not an integer, or when the end
        // reading is below the start; equal readings give 0.
        if (startKm != null && endKm != null && endKm >= startKm) {
            kmDelta = endKm - startKm;
        }

        // Besides worked time, distance and earnings, the calculator gets the active vehicle,
        // weekly hours, commission, tax reserve percentage and a km-per-hour value, all read from
        // the cost store on every recalculation.
        CalcInput input = new CalcInput(
                workMillis,
                kmDelta,
                total,
                CostStoreHelper.getActiveVehicle(this),
                CostStoreHelper.getWeeklyHours(this),
                CostStoreHelper.getCommissionPct(this),
                CostStoreHelper.getTaxReservePct(this),
                CostStoreHelper.getKmPerHour(this));
        CalcResult r = ShiftCalculator.compute(input);
        // A null result replaces all metric lines with the no-earnings text.
        if (r == null) {
            totalView.setText(getString(R.string.summary_no_earn));
            return;
        }

        String sym = CurrencyPref.INSTANCE.symbol(this);
        List<String> lines = new ArrayList<String>();
        lines.add(getString(R.string.metric_gross, formatMoney(r.grossPerHour), sym));
        Double effective = r.netPerHour;
        // Without a net hourly figure only the no-data line is shown; the estimated-distance note
        // is added only next to a net figure and only when kmEstimated is set.
        if (effective == null) {
            lines.add(getString(R.string.metric_effective_no_data));
        } else {
            lines.add(getString(R.string.metric_effective, formatMoney(effective), sym));
            if (r.kmEstimated) {
                lines.add(getString(R.string.metric_effective_macro_km));
            }
        }
        totalView.setText(String.join("\n", lines));
    }

    /** Сумма из поля; пусто или не число — 0. */
    public final double readFieldAmount(int fieldId) {
        String text = StringsKt.trim((CharSequence)
                ((EditText) findViewById(fieldId)).getText().toString()).toString();
        // A comma decimal separator is accepted: " 12,50 " is trimmed and becomes 12.5, while
        // "abc" or an empty field returns 0.
        Double value = StringsKt.toDoubleOrNull(
                StringsKt.replace(text, ',', '.', false));
        return value != null ? value : 0;
    }

    /** Сумма из поля; пусто или не число — null. */
    public static final Double readFieldOrNull(ShiftSummaryActivity activity, int fieldId) {
        String text = StringsKt.trim((CharSequence)
                ((EditText) activity.findViewById(fieldId)).getText().toString()).toString();
        // Unlike readFieldAmount, a blank field gives null, so callers can tell an empty field
        // from an entered 0; text that does not parse also gives null.
        if (text.length() <= 0) {
            text = null;
        }
        return text != null
                ? StringsKt.toDoubleOrNull(StringsKt.replace(text, ',', '.', false))
                : null;
    }

    public static String formatMoney(double value) {
        // Uses the device locale, so 1234.5 may print as 1234.50 or 1234,50; readFieldAmount
        // accepts either separator.
        return String.format(Locale.getDefault(), "%.2f", value);
    }
}
