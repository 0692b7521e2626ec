package distribution;

// Stand-in for Firebase App Distribution (not served): no tester is signed in, so no new release is found.
// Resolves the component registered for a type.
public interface Registry {
    Object resolve(Class<?> type);
}
