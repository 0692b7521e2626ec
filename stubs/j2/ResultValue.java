package j2;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// A value handed from one step of an operation to the next.
public interface ResultValue {
}
