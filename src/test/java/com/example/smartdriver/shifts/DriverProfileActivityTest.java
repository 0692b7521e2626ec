/*
 * Fills DriverProfileActivity's form under Robolectric and checks what AppSettings then holds.
 * Confirming through a dialog saves a profile that reopens locked and whose licence expiry drives
 * ShiftsActivity's status line. Saving without confirming keeps the profile editable, and
 * resetting through a dialog clears it. Dialogs are reached through ShadowDialog.getLatestDialog,
 * and the main looper is idled after dialog clicks so work they post has run before the asserts.
 */
package com.example.smartdriver.shifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static shift.ShiftTestSupport.text;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.example.smartdriver.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import settings.AppSettings;
import shift.DriverProfile;

@RunWith(RobolectricTestRunner.class)
public class DriverProfileActivityTest {
    /**
     * The application context is the same storage the activities write, so AppSettings.getProfile
     * sees what they saved.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private DriverProfileActivity open() {
        return Robolectric.buildActivity(DriverProfileActivity.class).setup().get();
    }

    private void type(DriverProfileActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs work the positive button posts to the main looper before the test asserts on
        // it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aConfirmedProfileIsLockedAndFeedsTheShiftsStatus() throws Exception {
        DriverProfileActivity activity = open();
        type(activity, R.id.driver_name, "Ana Silva");
        type(activity, R.id.driver_nif, "123456789");
        type(activity, R.id.driver_cmtvde, "T-123");
        activity.findViewById(R.id.driver_independent).performClick();
        // The licence expires in 20 days.
        activity.findViewById(R.id.driver_expiry_button).performClick();
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_MONTH, 20);
        // The expiry button opens a DatePickerDialog. Setting it to today plus 20 days and
        // pressing OK stores that date as the licence expiry.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(expiry.get(Calendar.YEAR), expiry.get(Calendar.MONTH), expiry.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.driver_confirm).performClick();
        // Pressing confirm only opens a dialog, and the profile is saved and the screen finished
        // only after its positive button.
        confirmDialog();
        assertTrue(activity.isFinishing());

        DriverProfile saved = AppSettings.getProfile(ctx);
        assertEquals("Ana Silva", saved.name);
        assertTrue(saved.independent);
        assertNotNull(saved.confirmedAt);
        activity = open();
        // Once reopened, a confirmed profile's fields can no longer take focus and the confirm
        // button is hidden.
        assertFalse(activity.findViewById(R.id.driver_name).isFocusable());
        assertEquals(View.GONE, activity.findViewById(R.id.driver_confirm).getVisibility());

        ShiftsActivity shifts = Robolectric.buildActivity(ShiftsActivity.class).setup().get();
        // An expiry 20 days away picks the expiring plural for 20 on the shifts screen.
        assertEquals(shifts.getResources().getQuantityString(R.plurals.profile_status_expiring, 20, 20),
                text(shifts, R.id.shifts_profileStatus));
    }

    @Test
    public void anUnconfirmedProfileIsSavedAndReset() {
        DriverProfileActivity activity = open();
        type(activity, R.id.driver_name, "Ana Silva");
        activity.findViewById(R.id.driver_save).performClick();
        assertEquals("Ana Silva", AppSettings.getProfile(ctx).name);

        activity = open();
        assertEquals("Ana Silva", ((EditText) activity.findViewById(R.id.driver_name)).getText().toString());
        activity.findViewById(R.id.driver_reset).performClick();
        confirmDialog();
        assertTrue(activity.isFinishing());
        // After a reset the stored profile still exists but with an empty name.
        assertEquals("", AppSettings.getProfile(ctx).name);
    }
}
