package errors;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// The failure type of its tasks, with a status code (1 unknown, 2 authentication failure).
public class DistributionException extends Exception {
    public final int status;

    public DistributionException(String message, int status) {
        super(message);
        this.status = status;
    }

    public DistributionException(String message, int status, Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    /** Keeps a DistributionException as it is and wraps anything else with status 1. */
    public static DistributionException wrap(Throwable t) {
        return t instanceof DistributionException ? (DistributionException) t : new DistributionException(String.valueOf(t.getMessage()), 1, t);
    }
}
