/*
 * Fills the shift calendar's day panel for one selected day when invoked. It shows the panel,
 * clears its list and titles it with the day's date. It then converts the current work times into
 * shifts, keeps those overlapping the 24-hour window from dayStart and sorts them by start. Each
 * kept shift gets a heading with its date and start and end times, plus a detail line joining
 * durations, vehicle and distance taken from saved entries keyed by shift start. An empty day
 * shows a single placeholder line instead.
 */
package shift;

import android.text.format.DateFormat;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.smartdriver.R;
import com.example.smartdriver.shifts.ShiftCalendarActivity;
import app.costs.CostStoreHelper;
import math.MathUtils;
import app.shift.ShiftMetaUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.builders.ListBuilder;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DayDetailsBuilder extends Lambda implements Function0 {
    public final ShiftCalendarActivity act;
    /**
     * Start of the selected day in epoch milliseconds. The window always spans exactly 86,400,000
     * ms from here, so a day with a clock change is still treated as 24 hours long.
     */
    public final long dayStart;

    public DayDetailsBuilder(ShiftCalendarActivity shiftCalendarActivity, long j) {
        super(0);
        this.act = shiftCalendarActivity;
        this.dayStart = j;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = ShiftCalendarActivity.defaultValue;
        ShiftCalendarActivity shiftCalendarActivity = this.act;
        LinearLayout linearLayout = (LinearLayout) shiftCalendarActivity.findViewById(R.id.calendar_day_panel);
        LinearLayout linearLayout2 = (LinearLayout) shiftCalendarActivity.findViewById(R.id.calendar_day_list);
        linearLayout.setVisibility(0);
        // Clearing first stops repeated invocations from stacking rows onto the previous
        // selection's list.
        linearLayout2.removeAllViews();
        long j = this.dayStart;
        long j2 = 86400000 + j;
        ((TextView) shiftCalendarActivity.findViewById(R.id.calendar_day_title)).setText(DateFormat.getMediumDateFormat(shiftCalendarActivity).format(new Date(j)));
        // Saved entries are looked up by the shift's from time as a Long key, so a shift with no
        // entry saved under exactly that start gets no vehicle or distance parts.
        Map loadEntries = ShiftMetaUtils.loadEntries(shiftCalendarActivity);
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(shiftCalendarActivity);
        Iterable asIterable = MathUtils.toShifts(ShiftTracker.collectWorkTimesNow(shiftCalendarActivity));
        ArrayList arrayList = new ArrayList();
        // Keep the shifts that overlap the selected day
        for (Object obj : asIterable) {
            Shift shift = (Shift) obj;
            // Overlap test with open bounds: a shift from 22:00 to 02:00 appears on both days,
            // while one ending exactly at dayStart does not.
            if (shift.from < j2 && shift.to > j) {
                arrayList.add(obj);
            }
        }
        // Comparator variant 0 orders the shifts by ascending start time.
        List sortedWith = CollectionsKt.sortedWith(arrayList, new SortComparator(0));
        if (sortedWith.isEmpty()) {
            TextView textView = new TextView(shiftCalendarActivity);
            textView.setText(shiftCalendarActivity.getString(R.string.calendar_day_empty));
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.sd_text_secondary));
            textView.setTextSize(14.0f);
            linearLayout2.addView(textView);
        } else {
            Iterator it = sortedWith.iterator();
            while (it.hasNext()) {
                Shift shift2 = (Shift) it.next();
                ShiftEntry shiftEntry = (ShiftEntry) loadEntries.get(Long.valueOf(shift2.from));
                TextView textView2 = new TextView(shiftCalendarActivity);
                Object[] objArr = new Object[3];
                // Uses the shift's own start date, which differs from the panel title for a shift
                // begun on the previous day.
                objArr[0] = DateFormat.getMediumDateFormat(textView2.getContext()).format(new Date(shift2.from));
                objArr[1] = timeFormat.format(new Date(shift2.from));
                objArr[2] = timeFormat.format(new Date(shift2.to));
                textView2.setText(shiftCalendarActivity.getString(R.string.calendar_day_shift, objArr));
                textView2.setTextColor(ContextCompat.getColor(textView2.getContext(), R.color.sd_text_primary));
                textView2.setTextSize(14.0f);
                textView2.setPadding(0, shiftCalendarActivity.dpToPx(6), 0, 0);
                linearLayout2.addView(textView2);
                ListBuilder lineBuilder = new ListBuilder();
                // Work and break durations are always the first part, so the joined detail line is
                // never empty.
                lineBuilder.add(shiftCalendarActivity.getString(R.string.calendar_day_times, CostStoreHelper.formatDuration(shiftCalendarActivity, shift2.workMs), CostStoreHelper.formatDuration(shiftCalendarActivity, shift2.breakMs)));
                if (shiftEntry != null) {
                    String str = shiftEntry.vehicle;
                    if (str != null) {
                        // The vehicle is added only when it is non-null and not blank.
                        if (StringsKt.isBlank(str)) {
                            str = null;
                        }
                        if (str != null) {
                            lineBuilder.add(str);
                        }
                    }
                }
                if (shiftEntry != null) {
                    // The distance is printed through longValue, so any fractional value is
                    // truncated; 12.9 would show as 12.
                    Number l = shiftEntry.distance();
                    if (l != null) {
                        lineBuilder.add(shiftCalendarActivity.getString(R.string.calendar_day_km, Long.valueOf(l.longValue())));
                    }
                }
                ListBuilder freezeBuilder = ShiftMetaUtils.buildReadOnly(lineBuilder);
                TextView textView3 = new TextView(shiftCalendarActivity);
                // The parts are joined with a spaced middle dot, in the order durations, vehicle,
                // distance, and any absent part is skipped.
                textView3.setText(String.join(" · ", freezeBuilder));
                textView3.setTextColor(ContextCompat.getColor(textView3.getContext(), R.color.sd_text_secondary));
                textView3.setTextSize(13.0f);
                linearLayout2.addView(textView3);
            }
        }
        // Unit is returned to satisfy Function0; the panel is built purely by side effects.
        return Unit.INSTANCE;
    }
}
