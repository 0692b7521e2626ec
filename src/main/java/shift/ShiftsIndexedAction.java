/*
 * Binds a shifts screen, a period in days and an export kind into a no-argument function. Invoking
 * it calls ShiftReport on the calling thread, and ShiftsSegmentHandler submits it through
 * runInBackground.
 */
package shift;

import com.example.smartdriver.shifts.ShiftsActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Export bound to a period in days. Kind 0 writes a PDF and any other kind writes a CSV through
 * ShiftReport.
 */
public final class ShiftsIndexedAction extends Lambda implements Function0 {
    public final int kind;

    public final ShiftsActivity activity;

    /**
     * Passed unchanged to ShiftReport as the export period.
     */
    public final int periodDays;

    /**
     * The period comes before the kind here, the reverse of the field order.
     */
    public ShiftsIndexedAction(ShiftsActivity shiftsActivity, int periodDays, int kind) {
        super(0);
        this.kind = kind;
        this.activity = shiftsActivity;
        this.periodDays = periodDays;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                List list = ShiftReport.periods;
                ShiftReport.exportPdf(this.activity, this.periodDays);
                return Unit.INSTANCE;
            default:
                List list2 = ShiftReport.periods;
                ShiftReport.exportCsv(this.activity, this.periodDays);
                return Unit.INSTANCE;
        }
    }
}
