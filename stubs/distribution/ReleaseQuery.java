package distribution;

import java.util.concurrent.Callable;

import platform.AuthToken;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Asks the tester service for the newest release. There is no service and no signed-in tester,
// so no release is found.
public final class ReleaseQuery implements Callable<ReleaseRecord> {
    public final TesterAppInfo app;
    public final String installationId;
    public final AuthToken token;

    public ReleaseQuery(TesterAppInfo app, String installationId, AuthToken token) {
        this.app = app;
        this.installationId = installationId;
        this.token = token;
    }

    @Override
    public ReleaseRecord call() {
        return null;
    }
}
