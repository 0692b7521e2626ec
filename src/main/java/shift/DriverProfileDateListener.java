/*
 * Date picker callback that stores the chosen day as the driver profile's expiry time, set to
 * 23:59:00.000 local time on that day, and then refreshes the expiry label.
 */
package shift;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.example.smartdriver.shifts.DriverProfileActivity;

import java.util.Calendar;

import kotlin.jvm.internal.Intrinsics;

public final class DriverProfileDateListener implements DatePickerDialog.OnDateSetListener {
    public final DriverProfileActivity act;

    public DriverProfileDateListener(DriverProfileActivity driverProfileActivity) {
        this.act = driverProfileActivity;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        int i4 = DriverProfileActivity.defaultValue;
        DriverProfileActivity driver = this.act;
        Intrinsics.checkNotNullParameter(driver, "this$0");
        Calendar calendar = Calendar.getInstance();
        // The month argument is zero-based as delivered by DatePicker, which matches Calendar.set.
        // Field 14 is MILLISECOND, and clearing it makes repeated picks of the same day give
        // identical values.
        calendar.set(i, i2, i3, 23, 59, 0);
        calendar.set(14, 0);
        driver.expiryDate = calendar.getTimeInMillis();
        driver.updateExpiryLabel();
    }
}
