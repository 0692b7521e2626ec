package distribution;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
public interface UpdateTaskFactory {
    UpdateTask createTask();
}
