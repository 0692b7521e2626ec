package distribution;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Caches the task (or completion source, or update task) of the operation under way.
public final class TaskStateHolder {
    public Object task;
}
