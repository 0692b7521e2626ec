/*
 * Adapts Play services Task listeners to license handlers: onFailure and onComplete each pick a
 * static handler by the kind code and pass along the stored owner and extra, cast to the types
 * that handler needs. The casts happen only when a callback fires, so an owner or extra of the
 * wrong type for the chosen kind shows up as a ClassCastException when the task finishes, not at
 * construction. Kind values are read by separate tables in the two callbacks.
 */
package com.example.smartdriver.license;

import callbacks.Callback1;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public final class LicenseCallbackRouter implements OnFailureListener, OnCompleteListener {
    public final Object extra;
    public final int kind;
    public final Object owner;

    /**
     * The required types of owner and extra depend on the kind and on which callback fires; for
     * example, kind 3 on failure needs a Callback1 owner and a Context extra.
     */
    public LicenseCallbackRouter(int i, Object obj, Object obj2) {
        this.kind = i;
        this.owner = obj;
        this.extra = obj2;
    }

    /**
     * Fixes kind 4, so onFailure reaches onRegisterFailure with this callback and context.
     */
    public LicenseCallbackRouter(Callback1 callback, Context context) {
        this.kind = 4;
        this.owner = callback;
        this.extra = context;
    }

    @Override
    public void onComplete(Task task) {
        // Only kind 12 reaches onTokenFetched; every other kind, including those meant for
        // failures, is handled as a password-reset completion with a LicenseGateActivity owner and
        // a String extra.
        switch (this.kind) {
            case 12:
                TrialActivationService.onTokenFetched((Callback1) this.owner, (Context) this.extra, task);
                break;
            default:
                LicenseGateActivity.onResetPasswordClicked$lambda$9((LicenseGateActivity) this.owner, task, (String) this.extra);
                break;
        }
    }

    @Override
    public void onFailure(Exception exc) {
        // Kinds 0 through 10 each map to one failure handler; 11, 12 and any other value fall to
        // onTrialLoginFailure.
        switch (this.kind) {
            case 0:
                FirebaseLicenseService$commitLicense$writeLicense$1.onWriteFailure((Callback1) this.owner, (Context) this.extra, exc);
                return;
            case 1:
                FirebaseLicenseService$validateAndApplyCode$1.onValidateFailure((Callback1) this.owner, (Context) this.extra, exc);
                return;
            case 2:
                FirebaseLicenseService.onCommitLicenseFailure((Callback1) this.owner, (Context) this.extra, exc);
                return;
            case 3:
                FirebaseLicenseService.onFetchLicenseFailure((Callback1) this.owner, (Context) this.extra, exc);
                return;
            case 4:
                FirebaseLicenseService.onRegisterFailure((Callback1) this.owner, (Context) this.extra, exc);
                return;
            case 5:
                FirebaseLicenseService.onGrantTrialFailure((Callback1) this.owner, (Context) this.extra, exc);
                return;
            case 6:
                FirebaseLicenseService.onValidateAndApplyCodeFailure((Callback1) this.owner, (Context) this.extra, exc);
                return;
            case 7:
                FirebaseLicenseService.onFetchOptionalLicenseFailure((Callback1) this.owner, (Context) this.extra, exc);
                return;
            case 8:
                FirebaseLicenseService.onRedeemNewCodeFailure((Callback1) this.owner, (Context) this.extra, exc);
                return;
            case 9:
                FirebaseLicenseService.onLoginForAccessFailure((Callback1) this.owner, (Context) this.extra, exc);
                return;
            case 10:
                FirebaseLicenseService.onRegisterForSubscriptionFailure((Callback1) this.owner, (Context) this.extra, exc);
                return;
            default:
                FirebaseLicenseService.onTrialLoginFailure((Callback1) this.owner, (Context) this.extra, exc);
                return;
        }
    }
}
