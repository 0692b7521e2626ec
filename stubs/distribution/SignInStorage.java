package distribution;

import android.content.Context;
import android.content.SharedPreferences;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Where the tester's sign-in state would be kept; opened lazily.
public final class SignInStorage {
    public final Context context;
    public SharedPreferences preferences;

    public SignInStorage(Context context) {
        this.context = context;
    }
}
