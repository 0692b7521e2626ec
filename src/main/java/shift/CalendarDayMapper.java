/*
 * Kotlin function object that maps a millisecond time through the Calendar it was built with.
 * Depending on kind, the result is either the start of that day or the same clock time one day
 * later, returned as a Long.
 */
package shift;

import java.util.Calendar;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CalendarDayMapper extends Lambda implements Function1 {

    public final int kind;

    public final Calendar calendar;

    public CalendarDayMapper(Calendar calendar, int kind) {
        super(1);
        this.kind = kind;
        this.calendar = calendar;
    }

    // kind 0: start of the given day; otherwise: same time one day later
    public final Object invoke(Object value) {
        Calendar cal = this.calendar;
        switch(kind) {
            case 0:
            long millis = ((Number)value).longValue();
            List periods = ShiftReport.periods;
            cal.setTimeInMillis(millis);
            // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. Clearing them turns
            // 14:30:15.250 into 00:00:00.000 of the same day, in the Calendar's time zone.
            cal.set(11, 0);
            cal.set(12, 0);
            cal.set(13, 0);
            cal.set(14, 0);
            value = cal.getTimeInMillis();
            break;
            default:
            millis = ((Number)value).longValue();
            periods = ShiftReport.periods;
            cal.setTimeInMillis(millis);
            // Field 5 is DAY_OF_MONTH, and adding to it keeps the clock time, so across a daylight
            // saving change the step can be 23 or 25 hours. The supplied Calendar is left holding
            // this result after every call.
            cal.add(5, 1);
            value = cal.getTimeInMillis();
        }
        return value;
    }

}
