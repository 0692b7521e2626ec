/*
 * Dialog button handler for the driver profile screen with two behaviours chosen by action. Action
 * 0 wipes the driver preferences file. Any other value saves the profile built from the form and
 * records a confirmation timestamp only if none exists yet. Both paths show a toast and then
 * finish the activity.
 */
package shift;

import android.content.DialogInterface;
import android.widget.Toast;

import com.example.smartdriver.R;
import com.example.smartdriver.shifts.DriverProfileActivity;

import kotlin.jvm.internal.Intrinsics;
import settings.AppSettings;

public final class DriverProfileDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final DriverProfileActivity driver;

    public DriverProfileDialogListener(DriverProfileActivity driverProfileActivity, int i) {
        this.action = i;
        this.driver = driverProfileActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        DriverProfileActivity driver = this.driver;
        switch (this.action) {
            case 0:
                int i2 = DriverProfileActivity.defaultValue;
                Intrinsics.checkNotNullParameter(driver, "this$0");
                // Clears every key in smartdriver_driver_prefs, including the confirmedAt key
                // written by the other branch.
                driver.getSharedPreferences("smartdriver_driver_prefs", 0).edit().clear().apply();
                Toast.makeText(driver, R.string.driver_profile_reset_done, 0).show();
                driver.finish();
                return;
            default:
                int i3 = DriverProfileActivity.defaultValue;
                Intrinsics.checkNotNullParameter(driver, "this$0");
                AppSettings.saveProfile(driver, driver.buildProfile());
                // The profile is saved before the check, and the stamp is written only when the
                // profile read back has no confirmedAt, so confirming again keeps the first time.
                long currentTimeMillis = System.currentTimeMillis();
                // Only stamp the confirmation time when none is recorded yet
                if (AppSettings.getProfile(driver).confirmedAt == null) {
                    driver.getSharedPreferences("smartdriver_driver_prefs", 0).edit()
                            .putLong("confirmedAt", currentTimeMillis).apply();
                }
                Toast.makeText(driver, R.string.driver_profile_confirmed, 0).show();
                driver.finish();
                return;
        }
    }
}
