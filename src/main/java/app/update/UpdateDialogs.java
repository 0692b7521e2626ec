/*
 * Builds the update dialogs: a plain message dialog, and a release dialog with scrollable notes
 * and a download button. Both end with a shared switch row for the automatic update check, which
 * reads its state from shared preferences and writes changes back through UpdatePrefs via
 * CheckedChangeHandler.
 */
package app.update;

import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.core.content.res.ResourcesCompat;

import kotlin.jvm.internal.Intrinsics;

import shift.ActionClickListener;
import shift.DialogClickListener;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.example.smartdriver.MainActivity;
import com.example.smartdriver.R;

public final class UpdateDialogs {
    public static final void showMessageDialog(MainActivity mainActivity, int i, String str) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
        String string = mainActivity.getString(i);
        alertDialogBuilder.setTitle(string);
        alertDialogBuilder.setMessage(str);
        alertDialogBuilder.setView(createAutoCheckView(mainActivity));
        // A null listener means the button only dismisses the dialog.
        alertDialogBuilder.setPositiveButton(mainActivity.getString(R.string.update_ok), null);
        alertDialogBuilder.show();
    }

    public static View createAutoCheckView(Activity activity) {
        // Inflated with no parent, so the caller decides where the row is attached.
        View viewInflate = activity.getLayoutInflater().inflate(R.layout.update_auto_check, null, false);
        SwitchCompat switchCompat = (SwitchCompat) viewInflate.findViewById(R.id.cb_auto_update);
        // read only so that UpdatePrefs is loaded
        boolean loaded = UpdatePrefs.loaded;
        // The switch starts from the stored preference and defaults to off when nothing has been
        // saved.
        switchCompat.setChecked(activity.getApplicationContext().getSharedPreferences("smartdriver_work_prefs", 0)
                .getBoolean("update_auto_check_enabled", false));
        // Set after setChecked, so setting the initial state does not fire the listener and its
        // toast.
        switchCompat.setOnCheckedChangeListener(new CheckedChangeHandler(activity, 0));
        // Clicks on the whole row, not only the switch, go to ActionClickListener together with
        // the switch.
        viewInflate.setOnClickListener(new ActionClickListener(switchCompat, 1));
        return viewInflate;
    }

    public static void showReleaseDialog(Activity activity, ReleaseInfo releaseInfo) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(releaseInfo, "release");
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(activity);
            String string = activity.getString(R.string.update_available_title);
                alertDialogBuilder.setTitle(string);
            String string2 = activity.getString(R.string.update_available_message, releaseInfo.versionName, releaseInfo.notes);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            // The notes area gets at most 45% of screen height; for example, a 2000 px screen
            // gives 900 px.
            int i = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.45f);
            // 24 dp in pixels: at density 2.0 this is 48 px of left padding, and the right padding
            // is two thirds of that, 32 px.
            int i2 = (int) (24 * activity.getResources().getDisplayMetrics().density);
            TextView textView = new TextView(activity);
            textView.setText(string2);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the 15 sp text scales with the user's font
            // size.
            textView.setTextSize(2, 15.0f);
            textView.setTextColor(ContextCompat.getColor(activity, R.color.sd_text_primary));
            textView.setTypeface(ResourcesCompat.getFont(activity, R.font.update_notes));
            textView.setPadding(i2, 0, (i2 * 2) / 3, 0);
            ViewGroup fixedHeightScrollView = new FixedHeightScrollView(activity, i);
            fixedHeightScrollView.addView(textView);
            LinearLayout linearLayout = new LinearLayout(activity);
            // 1 is LinearLayout.VERTICAL; the -1 and -2 below are MATCH_PARENT width and
            // WRAP_CONTENT height, which stack the notes above the switch row.
            linearLayout.setOrientation(1);
            linearLayout.addView(fixedHeightScrollView, new LinearLayout.LayoutParams(-1, -2));
            linearLayout.addView(createAutoCheckView(activity));
            alertDialogBuilder.setView(linearLayout);
            // Download passes the activity and release to DialogClickListener with variant 2;
            // Later only dismisses.
            alertDialogBuilder.setPositiveButton(activity.getString(R.string.update_download), new DialogClickListener(2, activity, releaseInfo));
            alertDialogBuilder.setNegativeButton(activity.getString(R.string.update_later), null);
            alertDialogBuilder.show();
        }
    }
}
