package listeners;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import idtoken.IdTokenCallback;

// Stand-in for Firebase Auth's ID-token listener (see com.google.firebase.auth.FirebaseAuth): hands
// each new token to its callback on the given executor.
public final class TokenListener {
    public final Executor executor;
    public final IdTokenCallback callback;

    public TokenListener(ScheduledThreadPoolExecutor executor, IdTokenCallback callback) {
        this.executor = executor;
        this.callback = callback;
    }

    public void onTokenChanged(String token) {
        executor.execute(() -> callback.onIdTokenChanged(token));
    }
}
