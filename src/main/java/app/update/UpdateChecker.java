package app.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.appdistribution.AppDistributionRelease;
import com.google.firebase.appdistribution.FirebaseAppDistribution;

import shift.DeferredTask;

/**
 * Asks App Distribution for a newer release and keeps the last outcome in currentState. The
 * result is reported through DeferredTask: kind 3 reports any outcome (a check the user asked
 * for), kind 2 only a found release (the check on start).
 */
public final class UpdateChecker {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Set once a found release was shown, so the check on start shows it once per process.
    public static volatile boolean availableNotified;
    private static volatile UpdateState state = UnavailableState.unavailable;

    public static UpdateState currentState() {
        return state;
    }

    /** A check the user asked for: the outcome goes to handler as an UpdateState. */
    public static void checkNow(ResultHandler handler) {
        check(new DeferredTask(handler, 3));
    }

    /**
     * The check on start: runs only with auto-check on and no release shown yet; a found release
     * goes to handler as a ReleaseInfo.
     */
    public static void checkOnStart(Context context, ResultHandler handler) {
        if (UpdatePrefs.isAutoCheckEnabled(context) && !availableNotified) {
            check(new DeferredTask(handler, 2));
        }
    }

    private static void check(Runnable report) {
        FirebaseAppDistribution.getInstance().checkForNewRelease().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                state = UnavailableState.error;
            } else {
                AppDistributionRelease release = task.getResult();
                state = release == null ? UnavailableState.unavailable
                        : new AvailableState(new ReleaseInfo((int) release.getVersionCode(), release.getDisplayVersion(),
                                release.getDownloadUrl(), release.getReleaseNotes() == null ? "" : release.getReleaseNotes()));
            }
            report.run();
        });
    }
}
