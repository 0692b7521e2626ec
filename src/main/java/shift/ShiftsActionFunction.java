package shift;

import com.example.smartdriver.shifts.ShiftsActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * No-argument shifts action. Kind 0 exports a PDF and any other kind exports a CSV, both always
 * for period 0, the whole history.
 */
public final class ShiftsActionFunction extends Lambda implements Function0 {
    public final int kind;

    public final ShiftsActivity activity;

    public ShiftsActionFunction(ShiftsActivity shiftsActivity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = shiftsActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                List list = ShiftReport.periods;
                ShiftReport.exportPdf(this.activity, 0);
                return Unit.INSTANCE;
            default:
                List list2 = ShiftReport.periods;
                ShiftReport.exportCsv(this.activity, 0);
                return Unit.INSTANCE;
        }
    }
}
