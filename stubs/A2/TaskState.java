package A2;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// The value an operation settled on.
public final class TaskState {
    public final Object value;

    public TaskState(Object value) {
        this.value = value;
    }
}
