/*
 * Forwards Task success and failure results to static handlers, together with the Callback1 given
 * at construction, choosing the handler by a kind code. Success and failure use separate tables:
 * failure tells apart only kind 2, while success gives most kinds from 0 to 15 their own handler.
 * The result object passes through untyped, so each handler interprets it.
 */
package com.example.smartdriver.license;

import callbacks.Callback1;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class LicenseResultDispatcher implements OnSuccessListener, OnFailureListener {
    public final int kind;
    public final Callback1 owner;

    /**
     * One instance may be registered as both success and failure listener, and the kind must then
     * fit both tables: kind 2 fails to onRedeemFailure but succeeds into the default
     * onTrialLoginSuccess.
     */
    public LicenseResultDispatcher(Callback1 callback1, int i) {
        this.kind = i;
        this.owner = callback1;
    }

    @Override
    public void onFailure(Exception exc) {
        int i = this.kind;
        Callback1 callback1 = this.owner;
        // Every kind other than 2 fails to onRefreshFailure, so a failure with kind 6 is reported
        // through the refresh handler.
        switch (i) {
            case 2:
                FirebaseLicenseService$redeemNewCode$1.onRedeemFailure(callback1, exc);
                return;
            default:
                FirebaseLicenseService.onRefreshFailure(callback1, exc);
                return;
        }
    }

    @Override
    public void onSuccess(Object object) {
        int i = this.kind;
        Callback1 callback1 = this.owner;
        // Kinds 2 and 8 have no case here and, like any value above 15, reach onTrialLoginSuccess.
        switch (i) {
            case 0:
                FirebaseLicenseService$commitLicense$writeLicense$1.onWriteSuccess(callback1, object);
                return;
            case 1:
                FirebaseLicenseService$redeemNewCode$1.onRedeemSuccess(callback1, object);
                return;
            case 3:
                FirebaseLicenseService$validateAndApplyCode$1.onValidateSuccess(callback1, object);
                return;
            case 4:
                FirebaseLicenseService.onValidateAndApplyCodeSuccess(callback1, object);
                return;
            case 5:
                FirebaseLicenseService.onCommitLicenseSuccess(callback1, object);
                return;
            case 6:
                FirebaseLicenseService.onFetchLicenseSuccess(callback1, object);
                return;
            case 7:
                FirebaseLicenseService.onRefreshSuccess(callback1, object);
                return;
            case 9:
                FirebaseLicenseService.onRegisterSuccess(callback1, object);
                return;
            case 10:
                FirebaseLicenseService.onGrantTrialSuccess(callback1, object);
                return;
            case 11:
                FirebaseLicenseService.onFetchOptionalLicenseSuccess(callback1, object);
                return;
            case 12:
                FirebaseLicenseService.onRedeemNewCodeSuccess(callback1, object);
                return;
            case 13:
                FirebaseLicenseService.onLoginForAccessSuccess(callback1, object);
                return;
            case 14:
                FirebaseLicenseService.onPrepareAccountSuccess(callback1, object);
                return;
            case 15:
                FirebaseLicenseService.onRegisterForSubscriptionSuccess(callback1, object);
                return;
            default:
                FirebaseLicenseService.onTrialLoginSuccess(callback1, object);
                return;
        }
    }
}
