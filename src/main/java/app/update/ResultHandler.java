/*
 * Single-argument callback whose variant chooses the job. Variant 0 turns an update-check result
 * into the matching dialog, 1 shows the release dialog for a given ReleaseInfo, and any other
 * variant posts license handling to the UI thread through DispatchRunnable. Every branch returns
 * Unit.
 */
package app.update;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.app.Activity;

import app.referral.DispatchRunnable;

import com.example.smartdriver.R;
import com.example.smartdriver.MainActivity;
import com.example.smartdriver.license.LicenseInfo;

public final class ResultHandler extends Lambda implements Function1 {
    public final int variant;
    public final MainActivity activity;

    public ResultHandler(MainActivity mainActivity, int i) {
        super(1);
        this.variant = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                UpdateState updateState = (UpdateState) obj;
                Intrinsics.checkNotNullParameter(updateState, "result");
                MainActivity mainActivity = this.activity;
                // Results that arrive after the activity is finishing or destroyed are dropped,
                // since no dialog can be shown on it.
                if (!mainActivity.isFinishing() && !mainActivity.isDestroyed()) {
                    if (updateState instanceof AvailableState) {
                        UpdateDialogs.showReleaseDialog(mainActivity, ((AvailableState) updateState).release);
                    } else if (updateState.equals(UnavailableState.error)) {
                        String string = mainActivity.getString(R.string.update_check_failed_message);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        UpdateDialogs.showMessageDialog(mainActivity, R.string.update_check_failed_title, string);
                    } else if (updateState.equals(UnavailableState.unavailable)) {
                        String string2 = mainActivity.getString(R.string.update_none_message);
                        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                        UpdateDialogs.showMessageDialog(mainActivity, R.string.update_none_title, string2);
                    }
                }
                return Unit.INSTANCE;
            case 1:
                ReleaseInfo releaseInfo = (ReleaseInfo) obj;
                Intrinsics.checkNotNullParameter(releaseInfo, "release");
                // showReleaseDialog repeats the finishing and destroyed check itself, so this
                // branch needs none.
                UpdateDialogs.showReleaseDialog(this.activity, releaseInfo);
                return Unit.INSTANCE;
            default:
                LicenseInfo licenseInfo = (LicenseInfo) obj;
                Activity mainActivity2 = this.activity;
                // The license info is not inspected here; it is passed with the activity to
                // DispatchRunnable, which runOnUiThread runs on the main thread.
                mainActivity2.runOnUiThread(new DispatchRunnable(27, licenseInfo, mainActivity2));
                return Unit.INSTANCE;
        }
    }
}
