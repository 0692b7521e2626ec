/*
 * Shows the driver referral screen to a signed-in Firebase user; with no user, it opens the
 * subscription gate instead and closes itself. With a user, it sets the action bar's up arrow and
 * title and attaches ReferralButtonListener to the share and copy buttons with indices 0 and 1. It
 * then shows the progress bar and asks ReferralApi for an ID token, passing two ReferralAction
 * callbacks.
 */
package com.example.smartdriver.referral;

import app.referral.ReferralAction;
import app.referral.ReferralApi;
import app.referral.ReferralButtonListener;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;

import com.example.smartdriver.R;
import com.example.smartdriver.license.LicenseGateActivity;
import com.google.firebase.auth.FirebaseAuth;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public final class ReferralActivity extends AppCompatActivity {
    public static final int defaultValue = 0;
    public String referralCode;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            // Not signed in: send the user to the subscription gate instead.
            startActivity(LicenseGateActivity.Companion.subscriptionIntent(this));
            // Finishing here keeps this screen off the back stack, so Back from the gate does not
            // return to an empty referral page.
            finish();
        } else {
            setContentView(R.layout.activity_referral);
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
            ActionBar supportActionBar2 = getSupportActionBar();
            if (supportActionBar2 != null) {
                supportActionBar2.setTitle(getString(R.string.driver_referral_title));
            }
            ((Button) findViewById(R.id.btnShareReferral)).setOnClickListener(new ReferralButtonListener(this, 0));
            ((Button) findViewById(R.id.btnCopyReferral)).setOnClickListener(new ReferralButtonListener(this, 1));
            ((ProgressBar) findViewById(R.id.referralProgress)).setVisibility(0);
            // The first action, tagged 0, is passed to fetchIdToken directly and is also wrapped
            // by the second action, tagged 1.
            ReferralAction callback = new ReferralAction(this, 0);
            ReferralApi.INSTANCE.fetchIdToken(callback, new ReferralAction(callback, 1));
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up simply closes this activity rather than navigating to a declared parent.
        finish();
        return true;
    }
}
