package authinternal;

import appcore.AppHandle;

// Stand-in for Firebase Auth's token-refresh scheduler (see com.google.firebase.auth.FirebaseAuth):
// refreshes run while ID-token listeners are registered and it is not suspended.
public final class RefreshScheduler {
    public final AppHandle app;
    public final TokenRefresher refresher = new TokenRefresher();
    public int listenerCount;
    public boolean suspended;

    public RefreshScheduler(AppHandle app) {
        this.app = app;
    }
}
