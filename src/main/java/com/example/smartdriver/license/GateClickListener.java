/*
 * Routes a view click to one of three LicenseGateActivity handlers, chosen by a kind code fixed at
 * construction, so one listener class can serve several buttons.
 */
package com.example.smartdriver.license;

import android.view.View;

public final class GateClickListener implements View.OnClickListener {
    public final LicenseGateActivity activity;
    public final int kind;

    public GateClickListener(LicenseGateActivity licenseGateActivity, int i) {
        this.kind = i;
        this.activity = licenseGateActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        LicenseGateActivity licenseGateActivity = this.activity;
        // Kind 0 goes to the primary handler and 1 to the toggle handler; any other value, not
        // only 2, falls through to the forgot-password handler.
        switch (i) {
            case 0:
                LicenseGateActivity.onPrimaryClick$lambda$0(licenseGateActivity, view);
                return;
            case 1:
                LicenseGateActivity.onToggleClick$lambda$2(licenseGateActivity, view);
                return;
            default:
                LicenseGateActivity.onForgotPasswordClick$lambda$3(licenseGateActivity, view);
                return;
        }
    }
}
