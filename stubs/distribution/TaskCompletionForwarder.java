package distribution;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Hands a task's outcome on to a completion source.
public final class TaskCompletionForwarder implements OnSuccessListener<Object>, OnFailureListener {
    public final TaskCompletionSource<Object> source;

    public TaskCompletionForwarder(TaskCompletionSource<Object> source) {
        this.source = source;
    }

    @Override
    public void onSuccess(Object result) {
        source.trySetResult(result);
    }

    @Override
    public void onFailure(Exception e) {
        source.trySetException(e);
    }
}
