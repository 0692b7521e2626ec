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

public final class DriverProfileActivity extends AppCompatActivity {
    public static final int defaultValue = 0;
    public Long expiryDate;

    /**
     * Builds a profile from the current field values. The independent flag is true only when that
     * one radio button is checked, and the last argument is always null.
     */
    public final DriverProfile buildProfile() {
        return new DriverProfile(((EditText) findViewById(2131296866)).getText().toString(), ((EditText) findViewById(2131296867)).getText().toString(), ((EditText) findViewById(2131296859)).getText().toString(), expiryDate, ((RadioButton) findViewById(2131296864)).isChecked(), ((EditText) findViewById(2131296868)).getText().toString(), ((EditText) findViewById(2131296870)).getText().toString(), ((EditText) findViewById(2131296869)).getText().toString(), null);
    }

    /**
     * The button shows either the formatted expiry date or a not-set text. The second label
     * appears only when the date is expired or is within 30 days.
     */
    public final void updateExpiryLabel() {
        TextView textView = (Button) findViewById(2131296860);
        TextView textView2 = (TextView) findViewById(2131296861);
        Long l = this.expiryDate;
        textView.setText(l == null ? getString(2131886777) : getString(2131886776, android.text.format.DateFormat.getMediumDateFormat(this).format(new Date(l.longValue()))));

        // Whole days left until the licence expires.
        Long l2 = null;
        long currentTimeMillis = System.currentTimeMillis();

        // Division truncates toward zero. 36 hours left gives 1, and a date less than a full day
        // in the past still gives 0, not a negative value.
        if (l != null) l2 = Long.valueOf((l.longValue() - currentTimeMillis) / 86400000L);
        if (l2 == null) {
            textView2.setVisibility(8);
            return;
        }
        // Bands are: below 0 shows the expired text, 0 to 30 shows a plural day count, and above
        // 30 hides the label. A null date also hides it.
        if (l2 < 0) {
            textView2.setVisibility(0);
            textView2.setText(getString(2131886775));
            textView2.setTextColor(ContextCompat.getColor(this, 2131034779));
        } else if (l2 <= 30) {
            textView2.setVisibility(0);
            textView2.setText(getResources().getQuantityString(2131755009, (int) l2.longValue(), Integer.valueOf((int) l2.longValue())));
            textView2.setTextColor(ContextCompat.getColor(this, 2131034777));
        } else {
            textView2.setVisibility(8);
        }
    }

    @Override // androidx.appcompat.app.AppCompatActivity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492895);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setTitle(getString(2131886800));
        }
        DriverProfile profile = AppSettings.getProfile(this);
        ((EditText) findViewById(2131296866)).setText(profile.name);
        ((EditText) findViewById(2131296867)).setText(profile.nif);
        ((EditText) findViewById(2131296859)).setText(profile.cmtvde);
        ((EditText) findViewById(2131296868)).setText(profile.operatorName);
        ((EditText) findViewById(2131296870)).setText(profile.operatorNif);
        ((EditText) findViewById(2131296869)).setText(profile.operatorLicence);
        ((RadioButton) findViewById(profile.independent ? 2131296864 : 2131296863)).setChecked(true);
        // This must be set before updateExpiryLabel, which reads the field.
        this.expiryDate = profile.cmtvdeUntil;
        updateExpiryLabel();
        ((Button) findViewById(2131296860)).setOnClickListener(new DriverProfileClickListener(this, 0));
        ((Button) findViewById(2131296871)).setOnClickListener(new DriverProfileClickListener(this, 1));
        ((Button) findViewById(2131296858)).setOnClickListener(new DriverProfileClickListener(this, 2));
        ((Button) findViewById(2131296862)).setOnClickListener(new DriverProfileClickListener(this, 3));
        // A non-null confirmation time is the only test for confirmation. It also hides one button
        // and puts the formatted confirmation date in the status text.
        final Long l = profile.confirmedAt;
        boolean confirmed = l != null;
        // Identity fields are locked once the profile has been confirmed.
        for (final Object id : Arrays.asList(new Integer[]{2131296866, 2131296867, 2131296859})) {
            EditText editText = (EditText) findViewById(((Number) id).intValue());
            // Focus, touch focus and cursor all follow the same flag, so confirmed fields take
            // neither keyboard nor tap editing.
            editText.setFocusable(true ^ confirmed ? true : false);
            editText.setFocusableInTouchMode(true ^ confirmed ? true : false);
            editText.setCursorVisible(true ^ confirmed ? true : false);
        }
        ((Button) findViewById(2131296862)).setVisibility(confirmed ? 8 : 0);
        ((TextView) findViewById(2131296865)).setText(confirmed ? getString(2131886789, android.text.format.DateFormat.getMediumDateFormat(this).format(new Date(l.longValue()))) : getString(2131886788));
    }

    /**
     * Up is routed through the back dispatcher, so it acts like the back button, including any
     * callbacks registered there.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}
