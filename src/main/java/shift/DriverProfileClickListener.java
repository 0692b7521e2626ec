/*
 * Handles the driver profile screen's buttons, with a code choosing among four actions on the
 * owning activity. Code 0 opens an expiry date picker, 1 saves the form and closes the screen, 2
 * shows either confirmation terms or an info dialog depending on the saved profile, and any other
 * code guards and confirms generation. The confirm buttons hand off to DriverProfileDialogListener
 * with codes 0 and 1.
 */
package shift;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Toast;

import com.example.smartdriver.R;
import com.example.smartdriver.shifts.DriverProfileActivity;

import java.util.Calendar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.internal.Intrinsics;
import settings.AppSettings;

public final class DriverProfileClickListener implements View.OnClickListener {
    /**
     * 0 is the date picker, 1 is save, 2 is terms, and any other value is generation.
     */
    public final int action;

    public final DriverProfileActivity activity;

    public DriverProfileClickListener(DriverProfileActivity driverProfileActivity, int action) {
        this.action = action;
        this.activity = driverProfileActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        final DriverProfileActivity driverProfileActivity = this.activity;
        switch (this.action) {
            case 0:
                int profileIndex = DriverProfileActivity.defaultValue;
                Intrinsics.checkNotNullParameter(driverProfileActivity, "this$0");
                Calendar calendar = Calendar.getInstance();
                // Calendar field 1 is YEAR, so with no stored expiry the picker opens on today's
                // day and month five years ahead; a stored expiry replaces that entirely.
                if (driverProfileActivity.expiryDate == null) {
                    calendar.add(1, 5);
                }
                Number number = driverProfileActivity.expiryDate;
                if (number != null) {
                    calendar.setTimeInMillis(number.longValue());
                }
                // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; the zero-based month matches
                // what DatePickerDialog expects.
                new DatePickerDialog(driverProfileActivity, new DriverProfileDateListener(driverProfileActivity), calendar.get(1), calendar.get(2), calendar.get(5)).show();
                break;
            case 1:
                int profileIndex2 = DriverProfileActivity.defaultValue;
                Intrinsics.checkNotNullParameter(driverProfileActivity, "this$0");
                // The form is built and saved before the toast and finish, so what is stored is
                // the state at the moment of the click.
                AppSettings.saveProfile(driverProfileActivity, driverProfileActivity.buildProfile());
                Toast.makeText(driverProfileActivity, R.string.driver_profile_saved, 0).show();
                driverProfileActivity.finish();
                break;
            case 2:
                int profileIndex3 = DriverProfileActivity.defaultValue;
                Intrinsics.checkNotNullParameter(driverProfileActivity, "this$0");
                // Checks the saved profile, not the form: once confirmedAt is stored, only an info
                // dialog with a close button appears.
                if (AppSettings.getProfile(driverProfileActivity).confirmedAt != null) {
                    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(driverProfileActivity);
                    dialogBuilder.setTitle(R.string.term_title);
                    dialogBuilder.setMessage(R.string.expense_data_info);
                    dialogBuilder.setPositiveButton(R.string.close, null);
                    dialogBuilder.show();
                    break;
                } else {
                    MaterialAlertDialogBuilder dialogBuilder2 = new MaterialAlertDialogBuilder(driverProfileActivity);
                    dialogBuilder2.setTitle(R.string.confirm_title);
                    dialogBuilder2.setMessage(R.string.term_body);
                    dialogBuilder2.setPositiveButton(R.string.confirm, new DriverProfileDialogListener(driverProfileActivity, 0));
                    dialogBuilder2.setNegativeButton(R.string.cancel, null);
                    dialogBuilder2.show();
                    break;
                }
            default:
                int profileIndex4 = DriverProfileActivity.defaultValue;
                Intrinsics.checkNotNullParameter(driverProfileActivity, "this$0");
                // isEmpty considers only the six text fields, so a form holding just an expiry
                // date or the independent flag still counts as empty and gets the long toast.
                if (driverProfileActivity.buildProfile().isEmpty()) {
                    Toast.makeText(driverProfileActivity, R.string.generate_error_missing, 1).show();
                } else {
                    MaterialAlertDialogBuilder dialogBuilder3 = new MaterialAlertDialogBuilder(driverProfileActivity);
                    dialogBuilder3.setTitle(R.string.generate_confirmday_title);
                    dialogBuilder3.setMessage(R.string.generate_confirmday_body);
                    dialogBuilder3.setPositiveButton(R.string.generate_confirm, new DriverProfileDialogListener(driverProfileActivity, 1));
                    dialogBuilder3.setNegativeButton(R.string.cancel, null);
                    dialogBuilder3.show();
                    break;
                }
                break;
        }
    }
}
