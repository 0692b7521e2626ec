/*
 * Shift summary screen that inflates its layout and, on each resume, starts background collection
 * of work segments whose result flows into the variant-0 callback. It formats money as two-decimal
 * amounts followed by the user's currency symbol. It renders one line per day bar, choosing among
 * none, invoiced-only, loss, zero and kept wordings.
 */
package shift;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.smartdriver.R;
import com.example.smartdriver.utils.CurrencyPref;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import kotlin.jvm.internal.Intrinsics;

public final class SummaryFragment extends Fragment {
    /**
     * Formats with the default locale, so the decimal separator follows the device: 3.5 becomes
     * 3.50 or 3,50.
     */
    public static String formatAmount(double d) {
        return String.format(Locale.getDefault(), "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(d)}, 1));
    }

    /**
     * requireContext throws IllegalStateException when the fragment is not attached, so this and
     * every formatter built on it must run only while the fragment is attached.
     */
    public final String currencySymbol() {
        CurrencyPref currencyPref = CurrencyPref.INSTANCE;
        Context requireContext = requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        return currencyPref.symbol(requireContext);
    }

    /**
     * Produces label, colon, two spaces, amount, a space and the symbol; label Fuel with 12 gives
     * Fuel:  12.00 followed by the symbol.
     */
    public final String formatLabeledAmount(int i, double d) {
        return getString(i) + ":  " + formatAmount(d) + " " + currencySymbol();
    }

    /**
     * Wording is chosen in order: a non-positive invoiced amount wins regardless of kept.
     * Otherwise, a null kept shows the invoiced amount only, a negative kept shows a loss, zero
     * gets its own text and a positive kept shows both amounts.
     */
    public final void bindBar(View view, DayBar dayBar) {
        String string;
        String formatDate = DateFormat.getMediumDateFormat(requireContext()).format(new Date(dayBar.dayStart));
        TextView textView = (TextView) view.findViewById(R.id.shiftBarDay);
        double d = dayBar.invoiced;
        if (d <= 0.0d) {
            string = getString(R.string.bar_day_none, formatDate);
        } else {
            Double d2 = dayBar.kept;
            if (d2 == null) {
                string = getString(R.string.bar_day_invoiced, formatDate, formatAmount(d), currencySymbol());
            } else if (d2.doubleValue() < 0.0d) {
                // The loss is negated for display, so a kept of -4.5 prints as 4.50 under the loss
                // wording.
                string = getString(R.string.bar_day_loss, formatDate, formatAmount(d), currencySymbol(), formatAmount(-d2.doubleValue()), currencySymbol());
            } else if (d2.doubleValue() == 0.0d) {
                string = getString(R.string.bar_day_zero, formatDate, formatAmount(d), currencySymbol());
            } else {
                string = getString(R.string.bar_day_kept, formatDate, formatAmount(d), currencySymbol(), formatAmount(d2.doubleValue()), currencySymbol());
            }
        }
        textView.setText(string);
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.fragment_shift_summary, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        // getContext returns null when the fragment is detached, and then no collection is
        // started.
        Context context = getContext();
        if (context != null) {
            ScheduledThreadPoolExecutor executor = ShiftTracker.scheduler;
            ShiftTracker.runInBackground(new SubscriptionPaymentCallback(context, this, 0), context);
        }
    }
}
