package distribution;

import com.google.android.gms.tasks.Task;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
public interface TaskFactory {
    Task<Object> createTask();
}
