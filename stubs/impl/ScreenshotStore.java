package impl;

import android.content.Context;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Keeps the tester's feedback screenshot in the app's private files.
public final class ScreenshotStore {
    public final Context context;

    public ScreenshotStore(Context context) {
        this.context = context;
    }
}
