package tasks;

import com.google.android.gms.tasks.Task;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Keeps the task under way and the last result handed out.
public final class TaskHolder {
    public Task<Object> task;
    public Object result;
}
