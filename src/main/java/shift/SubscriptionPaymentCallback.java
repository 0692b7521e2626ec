/*
 * One-argument callback whose behaviour is selected by variant. It carries two untyped references,
 * factory and target, that each branch casts to the type it needs. Variant 0 receives work
 * segments and starts an async ledger load that passes them on with the fragment. Variant 1 binds
 * a day bar into a view of the summary fragment. Variant 2 posts a UI-thread task with a paid
 * order, and any other value handles a payment-order status result. Constructor and variant must
 * agree, because a mismatch fails with ClassCastException at invoke time.
 */
package shift;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import app.capture.MultiActionRunnable;
import com.example.smartdriver.SubscriptionActivity;
import com.example.smartdriver.history.OfferLedger;
import com.example.smartdriver.license.FirebaseLicenseService;
import com.example.smartdriver.license.LicenseInfo;
import payment.api.PaymentOrder;
import app.referral.OfferCaptureLambda;
import util.Results;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SubscriptionPaymentCallback extends Lambda implements Function1 {
    public final int variant;
    /**
     * Holds a Context for variant 0, a SubscriptionActivity for variant 2 and the status handler,
     * or the row View for variant 1.
     */
    public final Object factory;
    public final Object target;

    public SubscriptionPaymentCallback(Context context, Object obj, int i) {
        super(1);
        this.variant = i;
        this.factory = context;
        this.target = obj;
    }

    /**
     * Fixed to variant 1. It stores the fragment in target and the view in factory, the reverse of
     * the argument order.
     */
    public SubscriptionPaymentCallback(SummaryFragment summaryFragment, View view) {
        super(1);
        this.variant = 1;
        this.target = summaryFragment;
        this.factory = view;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0: {
                List p0 = (List) obj;
                Intrinsics.checkNotNullParameter(p0, "segments");
                Context context = (Context) this.factory;
                SummaryFragment summaryFragment = (SummaryFragment) this.target;
                OfferLedger.INSTANCE.loadAsync(context, (Function1) new OfferCaptureLambda(p0, context, summaryFragment, 1));
                return Unit.INSTANCE;
            }
            case 1: {
                DayBar dayBar = (DayBar) obj;
                Intrinsics.checkNotNullParameter(dayBar, "bar");
                ((SummaryFragment) this.target).bindBar((View) this.factory, dayBar);
                return Unit.INSTANCE;
            }
            case 2: {
                LicenseInfo info = (LicenseInfo) obj;
                PaymentOrder order = (PaymentOrder) this.target;
                Activity activity = (SubscriptionActivity) this.factory;
                // runOnUiThread runs the task at once when already on the UI thread and otherwise
                // posts it there.
                activity.runOnUiThread(new MultiActionRunnable(0, activity, order));
                return Unit.INSTANCE;
            }
            default: {
                Object value = Results.unbox(obj);
                SubscriptionActivity activity = (SubscriptionActivity) this.factory;
                // isBusy is cleared before any branch, so every outcome, including failure, allows
                // a new request.
                activity.isBusy = false;
                if (Results.exceptionOrNull(value) == null) {
                    PaymentOrder order = (PaymentOrder) value;
                    String status = order.status;
                    // Dispatches on status: "paid" completes the order, "pending" and "creating"
                    // keep polling, and any other text falls to the terminal branch. The hash
                    // comparisons are each confirmed with equals.
                    int hashCode = status.hashCode();
                    SharedPreferences prefs = (SharedPreferences) this.target;
                    stillPending: {
                        if (hashCode != -682587753) {
                            if (hashCode != 3433164) {
                                if (hashCode == 1820421817 && status.equals("creating")) {
                                    break stillPending;
                                }
                            } else if (status.equals("paid")) {
                                // The pending order id is removed before the license refresh, so
                                // the settled order is no longer tracked as pending.
                                prefs.edit().remove("pending_order_id").apply();
                                activity.setLoading(false);
                                FirebaseLicenseService.INSTANCE.refreshIfPossible(activity,
                                        new SubscriptionPaymentCallback(activity, order, 2));
                                return Unit.INSTANCE;
                            }
                        } else if (status.equals("pending")) {
                            break stillPending;
                        }
                        // Terminal outcome for any other status: the pending id is dropped,
                        // loading stops and a message is shown in the shared status view.
                        prefs.edit().remove("pending_order_id").apply();
                        activity.setLoading(false);
                        TextView view = (TextView) activity.findViewById(2131297144);
                        view.setText(activity.getString(2131887086));
                        view.setVisibility(0);
                        return Unit.INSTANCE;
                    }
                    // Order not settled yet: poll again a limited number of times
                    activity.pollAttempts++;
                    TextView view = (TextView) activity.findViewById(2131297144);
                    view.setText(activity.getString(2131887087));
                    view.setVisibility(0);
                    // If the counter starts at 0, the first eleven unsettled replies each schedule
                    // a follow-up after 5,000 ms. The twelfth turns loading off without
                    // rescheduling, about 55 seconds in.
                    if (activity.pollAttempts < 12) {
                        activity.mainHandler.postDelayed(new DeferredTask(activity, 20), 5000L);
                    } else {
                        activity.setLoading(false);
                    }
                } else {
                    // A failed result keeps pending_order_id, unlike the terminal status branch,
                    // and only shows an error message.
                    activity.setLoading(false);
                    TextView view = (TextView) activity.findViewById(2131297144);
                    view.setText(activity.getString(2131887088));
                    view.setVisibility(0);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
