/*
 * Edits the driver profile stored by AppSettings. onCreate fills the form from the stored profile
 * and wires the expiry, save, reset and confirm buttons to DriverProfileClickListener with indices
 * 0 to 3. The expiryDate field holds the chosen expiry in milliseconds and is what both
 * buildProfile and updateExpiryLabel read, so a change to it shows on screen only after
 * updateExpiryLabel runs. Once the stored profile has a confirmation time, the name, nif and
 * cmtvde fields are locked and the confirm button is hidden.
 */
package com.example.smartdriver.shifts;

import shift.DriverProfile;
import shift.DriverProfileClickListener;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import settings.AppSettings;

import java.util.Arrays;
import java.util.Date;

import androidx.core.content.ContextCompat;
import com.example.smartdriver.R;

public final class DriverProfileActivity extends AppCompatActivity {
    public static final int defaultValue = 0;
    public Long expiryDate;

    /**
     * Reads each field from its view at call time, so the result includes unsaved edits. The
     * expiry comes from expiryDate rather than a view, the independent flag comes from that radio
     * button, and the last argument is always null.
     */
    public final DriverProfile buildProfile() {
        return new DriverProfile(((EditText) findViewById(R.id.driver_name)).getText().toString(), ((EditText) findViewById(R.id.driver_nif)).getText().toString(), ((EditText) findViewById(R.id.driver_cmtvde)).getText().toString(), expiryDate, ((RadioButton) findViewById(R.id.driver_independent)).isChecked(), ((EditText) findViewById(R.id.driver_operator_name)).getText().toString(), ((EditText) findViewById(R.id.driver_operator_nif)).getText().toString(), ((EditText) findViewById(R.id.driver_operator_licence)).getText().toString(), null);
    }

    /**
     * The expiry button shows either the formatted date or a not-set text. The hint below it
     * appears only when an expiry is set and is at most 30 whole days away.
     */
    public final void updateExpiryLabel() {
        TextView textView = (Button) findViewById(R.id.driver_expiry_button);
        TextView textView2 = (TextView) findViewById(R.id.driver_expiry_hint);
        Long l = this.expiryDate;
        textView.setText(l == null ? getString(R.string.driver_expiry_not_set) : getString(R.string.driver_expiry_until, android.text.format.DateFormat.getMediumDateFormat(this).format(new Date(l.longValue()))));

        // Whole days left until the licence expires.
        Long l2 = null;
        long currentTimeMillis = System.currentTimeMillis();

        // Integer division truncates toward zero: an expiry 45.5 days ahead gives 45, while one 12
        // hours past gives -43,200,000 / 86,400,000 = 0, which lands in the 0 to 30 branch rather
        // than the expired one.
        if (l != null) l2 = Long.valueOf((l.longValue() - currentTimeMillis) / 86400000L);
        if (l2 == null) {
            // No expiry at all hides the hint; 8 is View.GONE and 0 is View.VISIBLE.
            textView2.setVisibility(8);
            return;
        }
        // A negative count shows the expired text in the danger color, 0 to 30 shows a days-left
        // count in the warning color, and anything above 30 hides the hint.
        if (l2 < 0) {
            textView2.setVisibility(0);
            textView2.setText(getString(R.string.driver_expiry_expired));
            textView2.setTextColor(ContextCompat.getColor(this, R.color.sd_danger));
        } else if (l2 <= 30) {
            textView2.setVisibility(0);
            // The day count both picks the plural form for the locale and fills the format
            // argument.
            textView2.setText(getResources().getQuantityString(R.plurals.driver_expiry_days, (int) l2.longValue(), Integer.valueOf((int) l2.longValue())));
            textView2.setTextColor(ContextCompat.getColor(this, R.color.sd_warning));
        } else {
            textView2.setVisibility(8);
        }
    }

    @Override // androidx.appcompat.app.AppCompatActivity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_driver_profile);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setTitle(getString(R.string.driver_profile_title));
        }
        // cmtvdeUntil from the stored profile seeds expiryDate before the label is first drawn.
        DriverProfile profile = AppSettings.getProfile(this);
        ((EditText) findViewById(R.id.driver_name)).setText(profile.name);
        ((EditText) findViewById(R.id.driver_nif)).setText(profile.nif);
        ((EditText) findViewById(R.id.driver_cmtvde)).setText(profile.cmtvde);
        ((EditText) findViewById(R.id.driver_operator_name)).setText(profile.operatorName);
        ((EditText) findViewById(R.id.driver_operator_nif)).setText(profile.operatorNif);
        ((EditText) findViewById(R.id.driver_operator_licence)).setText(profile.operatorLicence);
        ((RadioButton) findViewById(profile.independent ? R.id.driver_independent : R.id.driver_operator)).setChecked(true);
        this.expiryDate = profile.cmtvdeUntil;
        updateExpiryLabel();
        ((Button) findViewById(R.id.driver_expiry_button)).setOnClickListener(new DriverProfileClickListener(this, 0));
        ((Button) findViewById(R.id.driver_save)).setOnClickListener(new DriverProfileClickListener(this, 1));
        ((Button) findViewById(R.id.driver_reset)).setOnClickListener(new DriverProfileClickListener(this, 2));
        ((Button) findViewById(R.id.driver_confirm)).setOnClickListener(new DriverProfileClickListener(this, 3));
        // A non-null confirmedAt means the profile is confirmed; the status line below formats it
        // as a medium date.
        final Long l = profile.confirmedAt;
        boolean confirmed = l != null;
        // Identity fields are locked once the profile has been confirmed.
        for (final Object id : Arrays.asList(new Integer[]{R.id.driver_name, R.id.driver_nif, R.id.driver_cmtvde})) {
            EditText editText = (EditText) findViewById(((Number) id).intValue());
            // true ^ confirmed is just !confirmed, so focus, touch focus and the cursor are all
            // switched off on a confirmed profile.
            editText.setFocusable(true ^ confirmed ? true : false);
            editText.setFocusableInTouchMode(true ^ confirmed ? true : false);
            editText.setCursorVisible(true ^ confirmed ? true : false);
        }
        ((Button) findViewById(R.id.driver_confirm)).setVisibility(confirmed ? 8 : 0);
        ((TextView) findViewById(R.id.driver_status)).setText(confirmed ? getString(R.string.driver_confirmed_on, android.text.format.DateFormat.getMediumDateFormat(this).format(new Date(l.longValue()))) : getString(R.string.driver_not_confirmed));
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up goes through the back dispatcher, so registered back callbacks get the same chance to
        // handle it as the system Back key.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}
