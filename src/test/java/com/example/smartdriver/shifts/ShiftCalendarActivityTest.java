package com.example.smartdriver.shifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static shift.ShiftTestSupport.at;
import static shift.ShiftTestSupport.record;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.smartdriver.R;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shift.SegmentKind;
import shift.ShiftTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ShiftCalendarActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void zone() {
        TimeZone.setDefault(null);
    }

    /** The cell of the shown month's day. */
    private TextView cell(ShiftCalendarActivity activity, int day) {
        Calendar first = (Calendar) activity.calendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int leading = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
        return (TextView) ((GridLayout) activity.findViewById(R.id.gl_calendar_grid)).getChildAt(7 + leading + day - 1);
    }

    private int colour(TextView cell) {
        return ((ColorDrawable) cell.getBackground()).getColor();
    }

    private String text(ShiftCalendarActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theMonthIsColouredByDailyHoursTotalledAndBrowsedAndADayListsItsShifts() {
        ShiftTestSupport.eveningZone();
        record(ctx, at(0, 8, 0), at(0, 19, 0), SegmentKind.WORK);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        lastMonth.set(Calendar.DAY_OF_MONTH, 15);
        lastMonth.set(Calendar.HOUR_OF_DAY, 9);
        long from = lastMonth.getTimeInMillis();
        record(ctx, from, from + 7 * ShiftTestSupport.HOUR, SegmentKind.WORK);
        ShiftCalendarActivity activity = Robolectric.buildActivity(ShiftCalendarActivity.class).setup().get();

        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertEquals("Month total: 11 h 0 min", text(activity, R.id.tv_period_summary));
        assertEquals(ContextCompat.getColor(activity, R.color.scActiveBg), colour(cell(activity, today)));
        cell(activity, today).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calendar_day_panel).getVisibility());
        LinearLayout shifts = activity.findViewById(R.id.calendar_day_list);
        assertEquals(2, shifts.getChildCount());
        assertTrue(((TextView) shifts.getChildAt(1)).getText().toString().startsWith("Work 11 h 00 min"));

        String month = text(activity, R.id.tv_month_title);
        activity.findViewById(R.id.btn_prev_month).performClick();
        assertEquals("Month total: 7 h 0 min", text(activity, R.id.tv_period_summary));
        assertEquals(ContextCompat.getColor(activity, R.color.scAccent), colour(cell(activity, 15)));
        activity.findViewById(R.id.btn_next_month).performClick();
        assertEquals(month, text(activity, R.id.tv_month_title));
    }
}
