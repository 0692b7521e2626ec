package distribution;

import android.app.Activity;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Runs against the activity in the foreground.
public interface ActivityCallback {
    void onActivity(Activity activity);
}
