package distribution;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
public interface Routine {
    Object run();
}
