package distribution;

import android.content.Context;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// The tester sign-in flow; signInStarted is set once the browser was opened.
public final class SignInManager {
    public final Context context;
    public final TesterAppInfo settings;
    public boolean signInStarted;

    public SignInManager(Context context, TesterAppInfo settings) {
        this.context = context;
        this.settings = settings;
    }
}
