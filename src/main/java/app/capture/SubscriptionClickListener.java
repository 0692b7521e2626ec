/*
 * Click handler for the subscription screen: actions 0, 1 and 2 check the month_1, month_3 and
 * month_12 plans, 3 opens the referral screen, and any other value redeems the code typed into the
 * screen's text field. Redeeming first checks that the trimmed code is non-empty and shows an
 * error if it is not. It then hands the code to the license service with a RedeemResultHandler
 * that reports into the same message view.
 */
package app.capture;

import android.content.Intent;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.smartdriver.SubscriptionActivity;
import com.example.smartdriver.license.FirebaseLicenseService;
import com.example.smartdriver.referral.ReferralActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SubscriptionClickListener implements View.OnClickListener {
    public final int action;
    public final SubscriptionActivity activity;

    public SubscriptionClickListener(SubscriptionActivity activity, int i) {
        action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SubscriptionActivity activity = this.activity;
        switch (action) {
            case 0:
                {
                    int initialState = SubscriptionActivity.INITIAL_STATE;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.checkSubscription("month_1");
                    return;
                }
            case 1:
                {
                    int initialState = SubscriptionActivity.INITIAL_STATE;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.checkSubscription("month_3");
                    return;
                }
            case 2:
                {
                    int initialState = SubscriptionActivity.INITIAL_STATE;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.checkSubscription("month_12");
                    return;
                }
            case 3:
                {
                    int initialState = SubscriptionActivity.INITIAL_STATE;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    activity.startActivity(new Intent(activity, ReferralActivity.class));
                    return;
                }
            default:
                {
                    int initialState = SubscriptionActivity.INITIAL_STATE;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    // The field is looked up by resource id on every click, and a null getText()
                    // result counts as an empty code.
                    Editable text = ((EditText) activity.findViewById(2131296553)).getText();
                    String raw;
                    String code;
                    if (text != null && (raw = text.toString()) != null) {
                        // Surrounding whitespace is removed, e.g. "  AB12 " becomes "AB12", so a
                        // whitespace-only entry counts as empty.
                        code = StringsKt.trim((CharSequence) raw).toString();
                    } else {
                        code = null;
                    }
                    if (code == null) {
                        code = "";
                    }
                    TextView messageView = (TextView) activity.findViewById(2131297144);
                    // Empty input never reaches the service; the message view is made visible (0)
                    // with an error text instead.
                    if (code.length() == 0) {
                        messageView.setText(activity.getString(2131887070));
                        messageView.setVisibility(0);
                    } else {
                        // The old message is hidden (8, GONE) and loading is switched on before
                        // the request. The handler's mode 0 posts the result back to the UI
                        // thread.
                        messageView.setVisibility(8);
                        activity.setLoading(true);
                        FirebaseLicenseService.INSTANCE.redeemNewCode(activity, code,
                                new RedeemResultHandler(activity, messageView, 0));
                    }
                    return;
                }
        }
    }
}
