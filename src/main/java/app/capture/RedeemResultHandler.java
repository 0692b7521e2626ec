/*
 * One-argument callback for the subscription screen's server results, with two modes. Mode 0
 * forwards the raw result to the UI thread through ActionRunnable selector 14. Any other mode
 * unwraps a boxed checkout Result and then either opens the payment URL or shows an error in
 * messageView. That second mode switches the screen's loading state off first, whatever the
 * outcome.
 */
package app.capture;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.example.smartdriver.R;
import com.example.smartdriver.SubscriptionActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import payment.api.CheckoutResult;
import shift.ActionRunnable;
import util.Results;

public final class RedeemResultHandler extends Lambda implements Function1 {
    public final int mode;
    public final SubscriptionActivity activity;
    public final TextView messageView;

    public RedeemResultHandler(SubscriptionActivity activity, TextView view, int i1) {
        super(1);
        mode = i1;
        this.activity = activity;
        messageView = view;
    }

    @Override
    public final Object invoke(Object o) {
        Unit unit = Unit.INSTANCE;
        TextView messageView = this.messageView;
        SubscriptionActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                {
                    // The result object o is passed on untouched; this mode does not inspect it.
                    activity.runOnUiThread(new ActionRunnable(activity, o, messageView, 14));
                    return unit;
                }
            default:
                {
                    Object value = Results.unbox(o);
                    int initialState = SubscriptionActivity.INITIAL_STATE;
                    activity.setLoading(false);
                    // A null exception means the Result holds a CheckoutResult.
                    Throwable error = Results.exceptionOrNull(value);
                    if (error == null) {
                        CheckoutResult checkout = (CheckoutResult) value;
                        try {
                            // The order id and awaitingPayment are set before the browser opens,
                            // so they are already in place when the activity returns, and they
                            // stay set even if the launch below fails.
                            activity.getSharedPreferences("eupago_payment", 0).edit()
                                    .putString("pending_order_id", checkout.orderId)
                                    .apply();
                            activity.awaitingPayment = true;
                            // If no app can handle the URL, the launch throws, and the catch shows
                            // the open-failed message instead.
                            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(checkout.url)));
                        } catch (Exception ex) {
                            messageView.setText(activity.getString(R.string.subscription_open_failed));
                            messageView.setVisibility(0);
                        }
                    } else {
                        String message = error.getMessage();
                        // This is a case-sensitive prefix check: a message such as
                        // authentication_required shows the sign-in-needed text, while a null or
                        // any other message shows the generic checkout failure.
                        messageView.setText(message != null && StringsKt.startsWith(message, "authentication_", false)
                                ? activity.getString(R.string.subscription_auth_required)
                                : activity.getString(R.string.subscription_checkout_failed));
                        messageView.setVisibility(0);
                    }
                    return unit;
                }
        }
    }
}
