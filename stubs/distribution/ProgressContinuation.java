package distribution;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Starts the next update step from the result of the last one.
public interface ProgressContinuation {
    UpdateTask then(Object result) throws Exception;
}
