package shift;

import com.example.smartdriver.shifts.ShiftsActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Export bound to a period index. Kind 0 writes a PDF and any other kind writes a CSV through
 * ShiftReport.
 */
public final class ShiftsIndexedAction extends Lambda implements Function0 {
    public final int kind;

    public final ShiftsActivity activity;

    public final int index;

    public ShiftsIndexedAction(ShiftsActivity shiftsActivity, int index, int kind) {
        super(0);
        this.kind = kind;
        this.activity = shiftsActivity;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                List list = ShiftReport.periods;
                ShiftReport.exportPdf(this.activity, this.index);
                return Unit.INSTANCE;
            default:
                List list2 = ShiftReport.periods;
                ShiftReport.exportCsv(this.activity, this.index);
                return Unit.INSTANCE;
        }
    }
}
