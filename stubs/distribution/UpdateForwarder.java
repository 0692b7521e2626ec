package distribution;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Mirrors one update task into another: kind 2 progress, 3 success, 1 failure.
public final class UpdateForwarder implements OnSuccessListener<Object>, OnFailureListener {
    public final UpdateTask target;
    public final int kind;

    public UpdateForwarder(UpdateTask target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public void onProgressUpdate(UpdateProgress progress) {
        target.updateProgress(progress);
    }

    @Override
    public void onSuccess(Object result) {
        target.complete();
    }

    @Override
    public void onFailure(Exception e) {
        target.fail(e);
    }
}
