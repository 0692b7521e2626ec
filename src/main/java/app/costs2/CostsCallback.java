/*
 * A Function1 bound to a CostsActivity, where the constructor's mode picks one behavior for each
 * instance. Mode 0 takes a list of offer records and keeps only the measured ones that have
 * distance and time. When there are enough of them, it stores an average speed on the activity and
 * posts a DeferredTask to the UI thread. Modes 1 to 4, and any other mode, each write the incoming
 * number as a float under one key of the shared costs preferences file and then refresh the
 * activity's summary. Mode 4 also refreshes the header first.
 */
package app.costs2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.example.smartdriver.costs.CostsActivity;
import com.example.smartdriver.history.OfferRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import shift.DeferredTask;

public final class CostsCallback extends Lambda implements Function1 {
    /**
     * Selects the branch in invoke. Any value other than 0 through 4 falls to the default branch,
     * which saves targetNetPerHour.
     */
    public final int $mode;
    public final CostsActivity activity;

    public CostsCallback(CostsActivity costsActivity, int i) {
        // Arity 1 lets the instance be invoked through Function1, and every branch returns Unit.
        super(1);
        this.$mode = i;
        this.activity = costsActivity;
    }

    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        int i = 0;
        CostsActivity costsActivity = this.activity;
        switch (this.$mode) {
            case 0:
                // Average km per hour from at least 30 measured offers
                List list = (List) obj;
                Intrinsics.checkNotNullParameter(list, "records");
                List arrayList = new ArrayList();
                for (Object next : list) {
                    OfferRecord offerRecord = (OfferRecord) next;
                    // Inferred offers are dropped, as are offers with zero or negative km or
                    // minutes, so the average comes only from measured trips.
                    if (!offerRecord.getInferred() && offerRecord.getKm() > 0.0d && offerRecord.getMinutes() > 0) {
                        arrayList.add(next);
                    }
                }
                List list2 = (List) arrayList;
                // With fewer than 30 usable offers, historyKmPerHour stays unchanged.
                if (list2.size() >= 30) {
                    // Speed is total km over total hours, not an average of per-offer speeds. For
                    // example, 30 offers totalling 450 km and 540 minutes give 540 / 60 = 9 hours
                    // and 450 / 9 = 50 km/h.
                    double d = 0.0d;
                    for (Object offerRecord2 : list2) {
                        d += ((OfferRecord) offerRecord2).getKm();
                    }
                    Iterator it = list2.iterator();
                    while (it.hasNext()) {
                        i += ((OfferRecord) it.next()).getMinutes();
                    }
                    double d2 = ((double) i) / 60.0d;
                    // A non-positive hour total leaves historyKmPerHour and the UI untouched.
                    if (!(d2 <= 0.0d)) {
                        costsActivity.historyKmPerHour = d / d2;
                        // runOnUiThread lets the refresh touch views whatever thread delivered the
                        // records.
                        costsActivity.runOnUiThread((Runnable) new DeferredTask(costsActivity, 21));
                    }
                }
                return unit;
            case 1:
                double doubleValue = ((Number) obj).doubleValue();
                Intrinsics.checkNotNullParameter(costsActivity, "context");
                // The double is narrowed to a float for storage. apply() updates the in-memory
                // preferences at once and writes to disk in the background, before the summary is
                // recomputed.
                costsActivity.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).edit().putFloat("commissionPct", (float) doubleValue).apply();
                int i2 = CostsActivity.INITIAL_VALUE;
                costsActivity.updateSummary();
                return unit;
            case 2:
                double doubleValue2 = ((Number) obj).doubleValue();
                Intrinsics.checkNotNullParameter(costsActivity, "context");
                costsActivity.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).edit().putFloat("taxReservePct", (float) doubleValue2).apply();
                int i3 = CostsActivity.INITIAL_VALUE;
                costsActivity.updateSummary();
                return unit;
            case 3:
                double doubleValue3 = ((Number) obj).doubleValue();
                Intrinsics.checkNotNullParameter(costsActivity, "context");
                costsActivity.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).edit().putFloat("weeklyHours", (float) doubleValue3).apply();
                int i4 = CostsActivity.INITIAL_VALUE;
                costsActivity.updateSummary();
                return unit;
            case 4:
                double doubleValue4 = ((Number) obj).doubleValue();
                Intrinsics.checkNotNullParameter(costsActivity, "context");
                // kmPerHour also feeds the header, so this mode calls updateHeader before
                // updateSummary.
                costsActivity.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).edit().putFloat("kmPerHour", (float) doubleValue4).apply();
                int i5 = CostsActivity.INITIAL_VALUE;
                costsActivity.updateHeader();
                costsActivity.updateSummary();
                return unit;
            default:
                // Any mode not matched above lands here and saves targetNetPerHour.
                double doubleValue5 = ((Number) obj).doubleValue();
                Intrinsics.checkNotNullParameter(costsActivity, "context");
                costsActivity.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).edit().putFloat("targetNetPerHour", (float) doubleValue5).apply();
                int i6 = CostsActivity.INITIAL_VALUE;
                costsActivity.updateSummary();
                return unit;
        }
    }
}
