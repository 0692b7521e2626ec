package authinternal;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import listeners.TokenListener;

// Stand-in for Firebase Auth's token refresher (see com.google.firebase.auth.FirebaseAuth): every
// 55 minutes, while scheduled, gives the signed-in user a new ID token and tells the listeners.
public final class TokenRefresher {
    static final long REFRESH_INTERVAL_MS = 55L * 60L * 1000L;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable refreshTask = this::refresh;

    public void schedule() {
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
    }

    private void refresh() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            user.getIdToken(true).addOnSuccessListener(result -> {
                for (TokenListener listener : auth.c) {
                    listener.onTokenChanged(result.getToken());
                }
            });
        }
        schedule();
    }
}
