package distribution;

import com.google.android.gms.tasks.TaskCompletionSource;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
public interface CompletionSourceFactory {
    TaskCompletionSource<Object> createCompletionSource();
}
