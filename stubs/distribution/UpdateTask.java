package distribution;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// A task that also reports progress; no update ever starts here, so nothing implements it.
public abstract class UpdateTask extends Task<Void> {
    public abstract UpdateTask addListener(Executor executor, UpdateForwarder listener);

    public abstract void updateProgress(UpdateProgress progress);

    public abstract void complete();

    public abstract void fail(Exception e);
}
