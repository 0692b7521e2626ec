package j2;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Holds the completion source or listener that a finished step reports to.
public final class TaskHolder {
    public Object source;

    public TaskHolder(Object source) {
        this.source = source;
    }
}
