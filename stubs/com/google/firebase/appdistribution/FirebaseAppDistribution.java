package com.google.firebase.appdistribution;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Releases are visible only to a signed-in tester; this build has no sign-in, so
// checkForNewRelease resolves to null.
public final class FirebaseAppDistribution {
    private static final FirebaseAppDistribution INSTANCE = new FirebaseAppDistribution();
    private final List<AppDistributionRelease> releases = new ArrayList<>();
    private boolean testerSignedIn;

    public static FirebaseAppDistribution getInstance() {
        return INSTANCE;
    }

    public boolean isTesterSignedIn() {
        return testerSignedIn;
    }

    /** The newest release the tester can see, or null when there is none. */
    public Task<AppDistributionRelease> checkForNewRelease() {
        AppDistributionRelease newest = null;
        if (testerSignedIn) {
            for (AppDistributionRelease release : releases) {
                if (newest == null || release.getVersionCode() > newest.getVersionCode()) {
                    newest = release;
                }
            }
        }
        return Tasks.forResult(newest);
    }
}
