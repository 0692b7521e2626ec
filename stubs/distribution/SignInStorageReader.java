package distribution;

import android.content.SharedPreferences;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
public interface SignInStorageReader {
    Object read(SharedPreferences preferences);
}
