/*
 * Runs a LicenseGateActivity result handler later, wherever a Runnable can be posted, passing
 * along the activity and an untyped payload. A kind code picks the handler, and run hands the
 * payload over unchanged.
 */
package com.example.smartdriver.license;

public final class GateRunnable implements Runnable {
    public final LicenseGateActivity activity;
    public final Object payload;
    public final int kind;

    /**
     * The two-argument form always sets kind 1, so run reaches the onPrimaryClick$1 handler.
     */
    public GateRunnable(LicenseGateActivity licenseGateActivity, Object obj) {
        this.kind = 1;
        this.payload = obj;
        this.activity = licenseGateActivity;
    }

    public GateRunnable(LicenseGateActivity licenseGateActivity, Object obj, int i) {
        this.kind = i;
        this.activity = licenseGateActivity;
        this.payload = obj;
    }

    @Override
    public final void run() {
        // Any kind below 0 or above 2 reaches the onPrimaryClick$3 handler.
        switch (this.kind) {
            case 0:
                LicenseGateActivity$activateCurrentTrial$1.onResult(this.activity, this.payload);
                return;
            case 1:
                LicenseGateActivity$onPrimaryClick$1.onResult(this.activity, this.payload);
                return;
            case 2:
                LicenseGateActivity$onPrimaryClick$2.onResult(this.activity, this.payload);
                return;
            default:
                LicenseGateActivity$onPrimaryClick$3.onResult(this.activity, this.payload);
                return;
        }
    }
}
