package deferred;

// Stand-in for Firebase common internals (not served): the component plumbing the dispatch classes call.
// Supplies a component's instance.
public interface ValueProvider {
    Object get();
}
