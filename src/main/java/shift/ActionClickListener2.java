/*
 * Dispatches one click to one of six actions picked by the code fixed at construction. Target and
 * argument are untyped, and each case casts them to the types it expects, so a wrong pairing only
 * fails with ClassCastException when the view is clicked. Code 0 opens a shift summary and 1
 * expands or collapses a detail view with its arrow. Code 2 mirrors a checkbox onto an image, 3
 * toggles the "share" alert category in preferences, and 4 opens permission settings and schedules
 * a recheck. Any other code opens an external link from an info fragment.
 */
package shift;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.exemption.InfoFragment;
import app.exemption.PermissionRefreshTask;
import app.exemption.PermissionStepFragment;
import app.overlay.AlertPrefs;

import com.example.smartdriver.MainActivity;
import com.example.smartdriver.R;
import com.example.smartdriver.shifts.ShiftSummaryActivity;
import com.example.smartdriver.shifts.ShiftsActivity;
import com.google.firebase.appdistribution.impl.FeedbackActivity;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Selects the switch case; every value other than 0 to 4 reaches the default branch, which
     * expects an InfoFragment target.
     */
    public final int action;

    public final Object target;

    public final Object argument;

    public ActionClickListener2(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object argument = this.argument;
        Object target = this.target;
        switch (this.action) {
            case 0:
                int shiftsIndex = ShiftsActivity.DEFAULT_INDEX;
                ShiftsActivity shiftsActivity = (ShiftsActivity) target;
                Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                Shift shift = (Shift) argument;
                Intrinsics.checkNotNullParameter(shift, "$shift");
                long shiftStart = shift.from;
                // Only a positive start time opens the summary, so a shift with start 0 does
                // nothing on click; any exception from startActivity is swallowed, so a failed
                // launch also leaves the user on the list.
                if (shiftStart > 0) {
                    try {
                        // The summary screen gets the start time as "shift_start" and the flag
                        // "from_list" set to true.
                        shiftsActivity.startActivity(new Intent(shiftsActivity, (Class<?>) ShiftSummaryActivity.class).putExtra("shift_start", shiftStart).putExtra("from_list", true));
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                }
                return;
            case 1:
                int shiftsIndex2 = ShiftsActivity.DEFAULT_INDEX;
                View details = (View) target;
                // 0 is View.VISIBLE and 8 is View.GONE: a visible detail view becomes GONE and its
                // arrow turns back to 0 degrees, while a hidden one becomes VISIBLE and the arrow
                // turns to 90 degrees over 150 ms.
                boolean wasVisible = details.getVisibility() == 0;
                details.setVisibility(wasVisible ? 8 : 0);
                ((ImageView) argument).animate().rotation(wasVisible ? 0.0f : 90.0f).setDuration(150L).start();
                return;
            // The image becomes VISIBLE while the checkbox is checked and GONE otherwise, read at
            // the moment of the click.
            case 2:
                ((ImageView) target).setVisibility(((CheckBox) argument).isChecked() ? 0 : 8);
                return;
            case 3:
                int mainIndex = MainActivity.DEFAULT_INDEX;
                MainActivity mainActivity = (MainActivity) target;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                TextView textView = (TextView) argument;
                Set categories = CollectionsKt.toMutableSet(AlertPrefs.loadAlertCategories(mainActivity));
                // remove returns false when "share" was absent, so these two lines flip
                // membership: present means removed, absent means added.
                if (!categories.remove("share")) {
                    categories.add("share");
                }
                // Writes to the private "SmartDriverPrefs" file (mode 0), under the same
                // "alert_categories" key every time.
                SharedPreferences.Editor editor = mainActivity.getSharedPreferences("SmartDriverPrefs", 0).edit();
                // The whole set is lower-cased with Locale.ROOT before it is saved, so a stored
                // "Uber" comes back as "uber" after any toggle; the list is presized to the set's
                // size.
                ArrayList<String> lowerCased = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(categories, 10));
                for (String str : (Set<String>) categories) {
                    Locale locale = Locale.ROOT;
                    Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                    String lowerCase = str.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(locale)");
                    lowerCased.add(lowerCase);
                }
                // apply() commits asynchronously, and the toggle label is refreshed straight after
                // the edit is queued.
                editor.putStringSet("alert_categories", CollectionsKt.toSet(lowerCased)).apply();
                MainActivity.updateShareToggle(mainActivity, textView);
                return;
            case 4:
                PermissionStepFragment permissionStepFragment = (PermissionStepFragment) target;
                Intrinsics.checkNotNullParameter(permissionStepFragment, "this$0");
                // Settings open first, and the refresh task is posted 900 ms later on the argument
                // view's queue, so the permission step is rechecked after the settings screen has
                // been launched.
                permissionStepFragment.openSettings();
                ((View) argument).postDelayed(new PermissionRefreshTask(permissionStepFragment, 1), 900L);
                return;
            default:
                InfoFragment infoFragment = (InfoFragment) target;
                Intrinsics.checkNotNullParameter(infoFragment, "this$0");
                // requireActivity throws if the fragment is not attached, so this case needs a
                // live fragment.
                androidx.fragment.app.FragmentActivity activity = infoFragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "requireActivity(...)");
                // If no app handles the VIEW intent, a short toast (length 0) reports the failure
                // instead of crashing; in both outcomes the argument text view is then made
                // VISIBLE.
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://chat.whatsapp.com/EXAMPLE_INVITE_CODE")));
                } catch (ActivityNotFoundException unused2) {
                    Toast.makeText(activity, activity.getString(R.string.open_link_failed), 0).show();
                }
                ((TextView) argument).setVisibility(0);
                return;
        }
    }
}
