package j2;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Passes each step's value on to its delegate.
public final class Forwarder {
    public final Handler delegate;

    public Forwarder(Handler delegate) {
        this.delegate = delegate;
    }

    public interface Handler {
        void handle(ResultValue value);
    }
}
