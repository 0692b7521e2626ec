package container;

// Stand-in for Firebase common internals (not served): the component plumbing the dispatch classes call.
// Looks up the instance registered for a type.
public interface ComponentSource {
    <T> T get(Class<T> type);
}
